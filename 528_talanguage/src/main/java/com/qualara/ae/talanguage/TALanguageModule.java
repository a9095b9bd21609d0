/*
 * Adds the DetectLanguage function to the ASL FunctionHolder service and reports fixed metadata
 * about the module. boot does not fetch the service directly: it registers a listener, and the
 * listener's available callback does the lookup and adds the function.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule {

	public void boot() {
		
		ServiceRegistrar.get().onService(FunctionHolder.class, new ServiceRegistrar.ServiceListener(){
			public void available() {
				FunctionHolder fh = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
				// Each call of available adds a new DetectLanguage instance.
				fh.addFunction(new DetectLanguage());
			}
		});
	}

	public void release() {
		
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return constants.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "talanguage";
			}

			public String getVendor() {
				return "Example Corp";
			}

			public String getVersion() {
				return "3.6.0.0";
			}

			public String getBuild() {
				return "39";
			}

			public String getCopyright() {
				return "(c) Copyright Example Corp. 2014, 2024";
			}
		};
	}
}
