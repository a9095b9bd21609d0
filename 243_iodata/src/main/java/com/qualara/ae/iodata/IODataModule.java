package com.qualara.ae.iodata;

import com.qualara.ae.iodata.impl.IODataServiceImpl;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The main module class.
 */
public class IODataModule implements ReleasableModule
{
	/**
	 * Registers the IODataService implementation with the service registrar.
	 */
	@Override
	public void boot()
	{
		// Each boot registers a new implementation under the IODataService interface key, which is
		// the same key release uses to remove it.
		ServiceRegistrar.get().registerService(IODataService.class, new IODataServiceImpl());
	}

	/**
	 * Removes the IODataService from the service registrar.
	 */
	@Override
	public void release()
	{
		ServiceRegistrar.get().removeService(IODataService.class);
	}

	/**
	 * Returns an implementation of ModuleDescriptor that defines the properties of this module.
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Every call builds a new descriptor, but its values are fixed strings, so callers always
		// see the same properties.
		return new ModuleDescriptor()
		{
			@Override
			public String getModuleName()
			{
				return "iodata";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "2.0.0.1";
			}

			@Override
			public String getBuild()
			{
				return "46";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2012";
			}
		};

	}

}
