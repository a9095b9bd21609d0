/*
 * Plugs a language-detection function into the shared function registry as a module, and reports
 * constant module identity values. Registration is deferred through a service listener rather than
 * done directly in boot.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule {

    public TALanguageModule() {
    }

    @Override
    public void boot() {
        // Register the DetectLanguage function once the function holder service is available
    	ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				// available() receives no argument, so the service is looked up again from the
				// registrar inside the callback.
				FunctionHolder fh = ((FunctionHolder)ServiceRegistrar.get().getService(FunctionHolder.class));
				fh.addFunction(new DetectLanguage());
			}
		});
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new anonymous descriptor whose getters all return constants.
        return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "talanguage";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2014";
			}
        	
        };
    }

    /**
     * Empty; boot keeps no reference here that release could act on.
     */
    @Override
    public void release() {
    }
    
}
