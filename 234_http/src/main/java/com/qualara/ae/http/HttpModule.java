package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class HttpModule implements Module {

	@Override
	public void boot() {
		/** start the session manager */
		SessionManager.get().start();
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call, but each getter returns a constant
		// literal, so all returned descriptors report identical values.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "http";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "39";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

}
