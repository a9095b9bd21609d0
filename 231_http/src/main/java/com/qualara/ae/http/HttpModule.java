/*
 * Boots the http module by starting the session manager, and describes the module with a
 * descriptor whose fields are all fixed strings.
 */
package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

/**
 * Module class for the http module
 */
public class HttpModule implements Module {
	
	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#boot()
	 */
	public void boot() { 
		// Starts the instance returned by SessionManager.get(), so session handling begins when
		// the module boots.
		SessionManager.get().start();
	}	
	
	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#getModuleDescriptor()
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every getter returns a constant, so all
		// descriptors report the same values.
		return new ModuleDescriptor() {
			
			public String getModuleName() {
				return "http";
			}
			
			public String getVendor() {
				return "Example Vendor";
			}
			
			public String getVersion() {
				return "3.5.0.0";
			}
			
			public String getBuild() {
				return "406";
			}
			
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}
	

}
