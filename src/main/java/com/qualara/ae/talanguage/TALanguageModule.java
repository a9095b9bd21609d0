/*
 * Registers a language-detection function with the shared function holder and describes the module
 * through a descriptor of fixed values. boot does not add the function itself; it registers a
 * listener so the function is added once the FunctionHolder service is announced as available.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module descriptor & activator for the Text Analytics (TA) natural language functions 
 */
public class TALanguageModule implements ReleasableModule
{
	@Override
	public void boot()
	{
		ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener()
		{
			@Override
			public void available()
			{
				// The service is fetched again inside the callback because available receives no
				// reference to it, and the cast relies on the registrar returning a FunctionHolder
				// for this key.
				FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
				// Each call to available adds a new DetectLanguage instance.
				fh.addFunction(new DetectLanguage());
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#getModuleDescriptor()
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor whose methods return only constant strings.
		return new ModuleDescriptor()
		{
			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getModuleName()
			 */
			@Override
			public String getModuleName()
			{
				return "talanguage";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getVendor()
			 */
			@Override
			public String getVendor()
			{
				return "IBM";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getVersion()
			 */
			@Override
			public String getVersion()
			{
				return "4.0.0.0";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getBuild()
			 */
			@Override
			public String getBuild()
			{
				return "80";
			}

			/* (non-Javadoc)
			 * @see com.qualara.ae.module.ModuleDescriptor#getCopyright()
			 */
			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2014, 2025";
			}
		};
	}

    /**
     * Empty, so nothing added during boot is removed on release.
     */
    @Override
    public void release() { }
}
