/*
 * Adds a language-detection function to the module system. The module reports fixed descriptor
 * strings, and boot defers registering a DetectLanguage instance until the function holder service
 * is announced as available.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on each call, and every getter returns a constant.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "talanguage";
			}

			@Override
			public String getVendor() {
				return "ExampleCorp";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "3";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleCorp 2014";
			}

		};
	}

	/**
	 * This is empty, so nothing that boot registered is removed here.
	 */
	@Override
	public void release() {
	}

	@Override
	public void boot() {
		// register the language detection function once the function holder service becomes available
		ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener() {
			@Override
			public void available() {
				// The service is looked up inside the callback, after availability is signalled,
				// rather than in boot itself.
				FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
				fh.addFunction(new DetectLanguage());
			}
		});
	}

}
