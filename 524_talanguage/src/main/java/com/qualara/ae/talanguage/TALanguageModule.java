/*
 * Adds the language detection function to the ASL function registry once the FunctionHolder
 * service becomes available, and describes the module through a descriptor of fixed values.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers the TA language detection ASL function
 */
public class TALanguageModule implements ReleasableModule{

	@Override
	public void boot() {
        // Registration happens in the listener callback rather than here, so it waits for the
        // FunctionHolder service instead of looking it up during boot.
        ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);

                // ASL Configuration 
                fh.addFunction(new DetectLanguage());
            }
        });
	}

	/**
	 * Nothing is released, and the function added at boot is not removed here.
	 */
	@Override
	public void release() {}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "talanguage";
			}

			@Override
			public String getVendor() {
				return "IBM";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0"; 
			}

			@Override
			public String getBuild() {
				return "358";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright IBM Corp. 2014"; 
			}
		};
	}
}
