/*
 * Adds a language-detection function to the FunctionHolder service: boot registers a listener, and
 * when that service becomes available a DetectLanguage instance is added to it; the descriptor
 * supplies constant identity strings.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * TALanguageModule module
 */
public class TALanguageModule  implements ReleasableModule {
	
    /**
     * Registers the language detection function once the function holder service is available.
     */
	public void boot() {
		
    	ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {
    		
    		public void available() {
    			// The service is fetched from the registrar inside the callback, and the cast is
    			// needed because getService does not return a FunctionHolder type.
    			FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
    			fh.addFunction(new DetectLanguage());
    		}
    	});
    }
    

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every getter returns the same constant.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "talanguage";
			}

			@Override
			public String getVendor() {
				return "Sample Vendor";
			}

			@Override
			public String getVersion() {
				return "3.1.0.0";
			}

			@Override
			public String getBuild() {
				return "130";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Sample Vendor 2014";
			}

		
		};
	}

	@Override
	public void release() {
		//nothing to do
		
	}
}
