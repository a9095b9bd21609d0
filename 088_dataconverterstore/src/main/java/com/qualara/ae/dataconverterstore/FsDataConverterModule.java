package com.qualara.ae.dataconverterstore;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.persistence.DataConverterStore;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Provider of the file system data converter store.
 */
public class FsDataConverterModule implements ReleasableModule
{

	public void boot()
	{
		// Each boot registers a new store instance; this module keeps no reference to it.
		ServiceRegistrar.get().registerService(DataConverterStore.class, new FileSystemDataConverterStore());
	}

	public ModuleDescriptor getModuleDescriptor()
	{
		// Fixed identifiers, kept out of translation.
		return new ModuleDescriptor() {
			public String getModuleName()
			{
				return "fsdataconverterstore"; //DO NOT TRANSLATE
			}

			public String getVendor()
			{
				return "Acme"; //DO NOT TRANSLATE
			}

			public String getVersion()
			{
				return "3.6.0.0"; //DO NOT TRANSLATE
			}

			public String getBuild()
			{
				return "29"; //DO NOT TRANSLATE
			}

			public String getCopyright()
			{
				return "(c) Copyright Acme 2012"; //DO NOT TRANSLATE
			}
		};
	}

	public void release()
	{
		// Removes by the same interface key that boot registers under, so the two calls must
		// change together.
		ServiceRegistrar.get().removeService(DataConverterStore.class);
	}
}
