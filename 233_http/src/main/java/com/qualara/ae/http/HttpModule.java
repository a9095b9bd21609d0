/*
 * Makes up the http module: booting it starts the session manager returned by
 * SessionManager.get(), and its descriptor reports fixed identification strings.
 */
package com.qualara.ae.http;

import com.qualara.ae.http.session.SessionManager;
import com.qualara.ae.module.Module;
import com.qualara.ae.module.ModuleDescriptor;

public class HttpModule implements Module {

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#boot()
	 */
	@Override
	public void boot() {
		// Start session manager
		SessionManager.get().start();
	}

	/* (non-Javadoc)
	 * @see com.qualara.ae.module.Module#getModuleDescriptor()
	 */
	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor, but every getter returns a constant, so
		// callers get the same values from any instance.
		return new ModuleDescriptor() {

			public String getModuleName() {
				return "http";
			}
			
			public String getVendor() {
				return "Example Corp";
			}
			
			public String getVersion() {
				return "3.5.0.0";
			}
			
			public String getBuild() {
				return "3";
			}
			
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2011, 2012";
			}
		};
	}

}
