/*
 * Registers a LocalTaClientService with the ServiceRegistrar on boot and removes it on release,
 * and describes the module with fixed descriptor values. Lookups of the service only succeed
 * between boot and release.
 */
package com.qualara.ae.localtaclient;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.local.LocalTaClient;
import com.qualara.ae.taclient.service.LocalTaClientService;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

/**
 * This module registers a service that provides local text analytics clients.
 */
public class LocalTaClientModule implements ReleasableModule {

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// An anonymous descriptor built on each call, whose getters return constant strings.
		ModuleDescriptor descriptor = new ModuleDescriptor() {

			@Override
			public String getVendor() {
				return "ExampleVendor";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}

			@Override
			public String getBuild() {
				return "406";
			}

			@Override
			public String getModuleName() {
				return "localTaClient";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2012";
			}

		};
		return descriptor;
	}

	@Override
	public void release() {
		// Removes by the same interface class key that boot registers under, so release undoes
		// boot.
		ServiceRegistrar.get().removeService(LocalTaClientService.class);
	}

	@Override
	public void boot() { 
		ServiceRegistrar.get().registerService(LocalTaClientService.class, new LocalTaClientService() {
			@Override
			public LocalTaClient getClient(User user, Locale locale) {
				// A new client is built on every call, so callers never share client state.
				return new LocalTaClient(user, locale);
			}
		});
	}
}
