/*
 * Plugs the local client into the shared service registry. boot registers two services under their
 * interface types: a factory that builds a LocalClient for a given user and locale, and a
 * LocalContainerReader. release removes both by those same keys. getModuleDescriptor reports fixed
 * identity strings.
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
 * Module initialiser class for the local client module.
 *
 */
public class LocalClientModule implements ReleasableModule {

	/**
	 * {@inheritDoc}
	 */
	public void boot() {
		ServiceRegistrar.get().registerService(LocalClientService.class, new LocalClientService() {
			@Override
			public LocalClient getClient(User user, Locale locale) {
				// A fresh client is built on every call and nothing is cached, so repeated calls
				// give distinct instances.
				return new LocalClient(user, locale);
			}
			// Deliberately empty, so this service needs no post-boot work.
			public void bootComplete() {
			}
		});
		// Registered after the client service; release removes them in the opposite order.
		ServiceRegistrar.get().registerService(ContainerReader.class, new LocalContainerReader()); 
	}
	/**
	 * {@inheritDoc}
	 */
	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters only return constant
		// literals.
		return new ModuleDescriptor() {
			public String getModuleName() {
				return "localClient";
			}
			public String getVendor() {
				return "ExampleVendor";
			}
			@Override
			public String getVersion() {
				return "3.5.0.0";
			}
			public String getBuild() {
				return "101";
			}
			public String getCopyright() {
				return "(c) Copyright ExampleVendor Corp. 2011, 2012";
			}
		};
	}
	/**
	 * Removes the services registered by this module.
	 */
	public void release() {
		ServiceRegistrar.get().removeService(ContainerReader.class);
		ServiceRegistrar.get().removeService(LocalClientService.class);
	}

}
