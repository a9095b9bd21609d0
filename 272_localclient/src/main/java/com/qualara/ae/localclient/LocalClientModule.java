/*
 * Registers two services with the shared service registrar on boot and removes them on release: a
 * client service that builds a new LocalClient for each user and locale, and a
 * LocalContainerReader under the ContainerReader key. It also supplies a fixed descriptor with the
 * module's name and release details. Release removes the same two keys that boot registered.
 */
package com.qualara.ae.localclient;

import com.qualara.ae.client.impl.LocalContainerReader;
import com.qualara.ae.client.local.LocalClient;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.Locale;

/**
 * A module that registers the local client service and the container reader.
 */
public class LocalClientModule implements ReleasableModule {

	public void boot() {
		
		ServiceRegistrar.get().registerService(LocalClientService.class, new LocalClientService() {			
			@Override
			public LocalClient getClient(User user, Locale locale) {
				// Each call builds a new client, so nothing is cached or shared between callers.
				return new LocalClient(user, locale);
			}		

			public void bootComplete() {
			}
		});
		
		ServiceRegistrar.get().registerService(ContainerReader.class, new LocalContainerReader());
	}

	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "localClient";
			}

			public String getVendor() {
                return "Examplesoft";
			}

			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			
			public String getBuild() {
				return "3";
			}

			public String getCopyright() {
                return "(c) Copyright Examplesoft Corp. 2011, 2012";
			}

		};
	}

	public void release() {
		// Removes each service by its type key, in the reverse of the order boot registered them.
		ServiceRegistrar.get().removeService(ContainerReader.class);
		ServiceRegistrar.get().removeService(LocalClientService.class);
	}

}
