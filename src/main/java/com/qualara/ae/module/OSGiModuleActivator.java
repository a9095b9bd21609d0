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

	/** The module instance that was booted, kept so that stop() releases the same instance. */
	private volatile Module module;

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
				module = getModule();
				System.out.println( bundleContext.getBundle().getSymbolicName()
						+ " activator is booting module: " + module.getModuleDescriptor().getModuleName() );
				// The instance from the log line is reused here, so the booted module is the one
				// logged above and the one stop() releases.
				module.boot();
				return null;
			}
		} );
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop( final BundleContext bundleContext ) throws Exception {
		// Only a ReleasableModule gets released; other modules get no shutdown call on stop.
		final Module bootedModule = module;
		if ( bootedModule instanceof ReleasableModule ) {
			System.out.println( bundleContext.getBundle().getSymbolicName()
					+ " activator is releasing module: " + bootedModule.getModuleDescriptor().getModuleName() );
			( (ReleasableModule) bootedModule ).release();
		}
	}

}
