package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class HttpModule implements Module {

	@Override
	public void boot() {
		
		// Start the session manager
		SessionManager.get().start();
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {

		// Each call builds a new anonymous descriptor, but every getter returns the same constant
		// string, so callers see identical values.
		return new ModuleDescriptor() {
			
			@Override
			public String getModuleName() {
				return "http";
			}
			
			@Override
			public String getVendor() {
				return "Acme Analytics";
			}
			
			@Override
			public String getVersion() {
				return "3.6.0.0";
			}
			
			@Override
			public String getBuild() {
				return "29";
			}
			
			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Analytics 2011, 2012";
			}
		};
	}
}
