/*
 * Registers a binary read/write injector as the ReadWriteInjector service once the AnalyticEngine
 * service becomes available, and removes it again on release. Boot only sets up the listener, so
 * registration happens later.
 */
package com.qualara.ae.binreadwriteinjector;

import com.qualara.ae.binreadwriteinjector.injector.BinReadWriteInjector;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ReadWriteInjector;
import com.qualara.utilities.services.ServiceRegistrar;

public class BinReadWriteInjectorModule implements ReleasableModule
{
	public void boot()
	{
		final ServiceRegistrar.ServiceListener l = new ServiceRegistrar.ServiceListener()
		{
			public void available()
			{
				// Each call of available builds a fresh injector and registers it under the
				// ReadWriteInjector type.
				ServiceRegistrar.get().registerService(ReadWriteInjector.class, new BinReadWriteInjector());
			}
		};

		ServiceRegistrar.get().onService(AnalyticEngine.class, l);
	}

	public void release()
	{
		// Removes by type, whether or not the listener has fired.
		ServiceRegistrar.get().removeService(ReadWriteInjector.class);
	}

	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call returns a new descriptor holding constant values.
		return new ModuleDescriptor()
		{

			@Override
			public String getModuleName()
			{
				return "binreadwriteinjector";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "3.6.0.0";
			}

			@Override
			public String getBuild()
			{
				return "358";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2012";
			}
		};
	}
}
