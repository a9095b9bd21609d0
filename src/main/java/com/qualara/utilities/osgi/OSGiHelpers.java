package com.qualara.utilities.osgi;

import com.qualara.utilities.functional.Function0;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helpers for working inside an OSGi framework.
 */
public final class OSGiHelpers {

	private OSGiHelpers() {
	}

	/**
	 * Runs the function once an OSGi service of the given class is registered: at once when it already is,
	 * else when it is registered.
	 */
	public static void doWhenServiceAvailable(final BundleContext context, Class<?> serviceClass,
			final Function0<Void> function) throws Exception {
		final String filter = "(objectClass=" + serviceClass.getName() + ")";
		if (context.getServiceReference(serviceClass.getName()) != null) {
			function.apply();
			return;
		}
		final AtomicBoolean ran = new AtomicBoolean(false);
		final ServiceListener listener = new ServiceListener() {
			public void serviceChanged(ServiceEvent event) {
				if (event.getType() == ServiceEvent.REGISTERED) {
					context.removeServiceListener(this);
					if (ran.compareAndSet(false, true)) {
						function.apply();
					}
				}
			}
		};
		context.addServiceListener(listener, filter);
		// registered between the first look and the listener
		if (context.getServiceReference(serviceClass.getName()) != null) {
			context.removeServiceListener(listener);
			if (ran.compareAndSet(false, true)) {
				function.apply();
			}
		}
	}
}
