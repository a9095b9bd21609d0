/*
 * Registers a language-detection function with the function holder service and describes the
 * module through a fixed descriptor. Boot hands the registration to a listener callback rather
 * than doing it directly, and release does nothing.
 */
package com.qualara.ae.talanguage;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.talanguage.asl.DetectLanguage;
import com.qualara.utilities.services.ServiceRegistrar;

public class TALanguageModule implements ReleasableModule{

	@Override
	public void boot() {

		ServiceRegistrar.get().onService(
				FunctionHolder.class,
				new ServiceRegistrar.ServiceListener() {

					@Override
					public void available() {
						// The holder is looked up inside the callback, after it is reported
						// available, rather than at boot time.
						FunctionHolder fh = (FunctionHolder)ServiceRegistrar
								.get().getService(FunctionHolder.class);
						fh.addFunction(new DetectLanguage());
					}

				});
	}

	/**
	 * Release undoes nothing from boot; the added function is not removed here.
	 */
	@Override
	public void release() {
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor that returns constant strings.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "talanguage";
			}

			@Override
			public String getVendor() {
				return "Acme";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "129";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Ltd. 2014";
			}
		};
	}

}
