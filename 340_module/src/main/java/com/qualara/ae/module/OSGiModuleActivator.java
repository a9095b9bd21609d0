package com.qualara.ae.module;

import com.qualara.utilities.functional.Function0;
import com.qualara.utilities.osgi.OSGiHelpers;
import com.qualara.utilities.services.ServiceRegistrar;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Class OSGiModuleActivator acts as an abstract OSGi bundle activator that boots a module from the modules API once the
 * ServiceRegistrar service is available, and releases it on stop if it is a ReleasableModule. Bundle activators extending this
 * class should implement the getModule() method.
 * 
 * <pre>
 * protected Module getModule() {
 * 	return new SomeConcreteModule();
 * }
 * 
 * </pre>
 * 
 * @see ReleasableModule
 */
public abstract class OSGiModuleActivator implements BundleActivator {

	/**
	 * Gets the module for this bundle to start.
	 * 
	 * @return the module
	 */
	abstract protected Module getModule();

	/**
	 * {@inheritDoc}
	 */
	public void start( final BundleContext bundleContext ) throws Exception {
		// Booting waits until a ServiceRegistrar service is available, so start() may return
		// before the module has booted.
		OSGiHelpers.doWhenServiceAvailable( bundleContext, ServiceRegistrar.class, new Function0<Void>() {
			public Void apply() {
				System.out.println( bundleContext.getBundle().getSymbolicName()
						+ " activator is booting module: " + getModule().getModuleDescriptor().getModuleName() );
				// getModule() is called again here rather than reused from the log line, so the
				// booted module is whatever instance this call returns.
				getModule().boot();
				return null;
			}
		} );
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop( final BundleContext bundleContext ) throws Exception {
		// Only a ReleasableModule gets released; other modules get no shutdown call on stop.
		if ( getModule() instanceof ReleasableModule ) {
			System.out.println( bundleContext.getBundle().getSymbolicName()
					+ " activator is releasing module: " + getModule().getModuleDescriptor().getModuleName() );
			( (ReleasableModule) getModule() ).release();
		}
	}

}
