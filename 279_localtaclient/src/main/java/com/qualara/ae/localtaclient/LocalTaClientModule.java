/*
 * Registers a local TA client service at boot and removes it at release, so lookups of
 * LocalTaClientService only succeed between those two calls; getModuleDescriptor reports fixed
 * identity strings for the module.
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

	public void boot() {

		ServiceRegistrar.get().registerService
				(LocalTaClientService.class, 
				 new LocalTaClientService() {
					@Override
					public LocalTaClient getClient(User user, Locale locale) {
						// Each call builds a fresh client for the given user and locale; nothing
						// is cached or shared between callers.
						return new LocalTaClient(user, locale);
					}
				});
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			
			public String getModuleName() {
				return "localTaClient";
			}
			
			public String getVendor() {
				return "Example Vendor";
			}
			
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			public String getBuild() {
				return "3";
			}
			
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	public void release() {
		// Removes the service under the same interface key that boot registered it with.
		ServiceRegistrar.get().removeService(LocalTaClientService.class);
	}
}
