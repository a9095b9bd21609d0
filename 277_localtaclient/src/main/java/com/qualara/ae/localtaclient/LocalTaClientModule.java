/*
 * Registers a LocalTaClientService with the shared ServiceRegistrar in boot and removes it by the
 * same interface key in release, so the service is only available between those two calls. The
 * descriptor supplies fixed identity strings for the module.
 */
package com.qualara.ae.localtaclient;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.local.LocalTaClient;
import com.qualara.ae.taclient.service.LocalTaClientService;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

public class LocalTaClientModule implements ReleasableModule {

	@Override
	public void boot() {
		// The anonymous service holds no state, and each getClient call builds a fresh
		// LocalTaClient from the given user and locale.
		ServiceRegistrar.get().registerService(
				LocalTaClientService.class,
				new LocalTaClientService() {
					
					@Override
					public LocalTaClient getClient(User user, Locale locale) {
						return new LocalTaClient(user, locale);
					}
				});
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new descriptor whose getters return constant strings.
		return new ModuleDescriptor() {
	    	
	    	@Override
	    	public String getModuleName() {
	    		return "localTaClient";
	    	}
	    	
	        public String getVendor() {
	            return "Example Vendor";
	        }
	
	        @Override
	        public String getVersion() {
	            String version = "3.6.0.0";
	            return version;
	        }
	
	        @Override
	        public String getBuild() {
	            String build = "358";
	            return build;
	        }
	
	        @Override
	        public String getCopyright() {
	        	String copyright = "(c) Copyright Example Vendor Inc. 2011, 2012";
	            return copyright;
	        }
	        
		};
	}

	@Override
	public void release() {
		// Removes by the interface class, the same key boot registered under.
		ServiceRegistrar.get().removeService(LocalTaClientService.class);
	}

}
