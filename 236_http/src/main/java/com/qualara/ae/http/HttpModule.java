/*
 * Plugs the HTTP layer into the module system: booting starts the shared session manager, and the
 * descriptor reports fixed identifying metadata.
 */
package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class HttpModule implements Module {

	@Override
	public void boot() {
		// Sessions are only available after the module system has called boot.
		SessionManager.get().start();
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new descriptor, but every getter returns a constant.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "http";
			}

			@Override
			public String getVendor() {
				return "Examplesoft";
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
				return "(c) Copyright Examplesoft 2011, 2012";
			}
		};
	}

}
