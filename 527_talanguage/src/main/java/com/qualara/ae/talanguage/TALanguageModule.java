/*
 * Adds a language-detection function to the compiler's function holder when the module boots.
 * boot() registers a listener with the service registrar, and the listener fetches the
 * FunctionHolder service and adds a DetectLanguage instance when it is told the service is
 * available.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule 
{
	public TALanguageModule()
	{
		// nop
	}
	
	@Override
	public void boot()
	{
        // A listener, rather than a direct lookup, lets boot run before the FunctionHolder service
        // exists.
        ServiceRegistrar.get().onService(FunctionHolder.class , new ServiceRegistrar.ServiceListener()
        {
            @Override
            public void available()
            {
            	FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
            	// detectLanguage
            	fh.addFunction(new DetectLanguage());
            }
        });
	}
	
    @Override 
	public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor whose values are all fixed constants.
        return new ModuleDescriptor() {
            
            @Override
            public String getVersion() {
                return "3.6.0.0";
            }
            
            @Override
            public String getVendor() {
                return "IBM";
            }
            
            @Override
            public String getModuleName() {
                return "talanguage";
            }
            
            @Override
            public String getCopyright()
            {
               return "(c) Copyright IBM Corp. 2014, 2024";
            }
            
			@Override
			public String getBuild()
			{
				return "29";
			}
        };
    }
    
	/**
	 * The module holds no fields, so there is no state here to release.
	 */
	@Override
    public void release()
	{
		// nop
    }

	
}
