/*
 * On boot, registers a LocalClientService that builds a new LocalClient per user and locale, and a
 * LocalContainerReader as the ContainerReader service. release removes both registrations again.
 * The descriptor reports fixed identification strings.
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

public class LocalClientModule implements ReleasableModule
{	
	/**
	 * Must run before other code looks up either service, or the lookups find nothing.
	 */
	public void boot() {
		ServiceRegistrar.get().registerService(LocalClientService.class,
				new LocalClientService() {

					@Override
					public LocalClient getClient(User user, Locale locale) {
						// No caching: each call creates a separate client for the given user and
						// locale.
						return new LocalClient(user, locale);
					}

				});

        // register the local container reader implementation
        ServiceRegistrar.get().registerService(ContainerReader.class, new LocalContainerReader());
	}
	
	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// A new anonymous descriptor is built on every call.
		return new ModuleDescriptor(){

			/**
			 * This is the ID for the OSGI module
			 */
			@Override
			public String getModuleName()
			{
				return "localClient";
			}

			@Override
			public String getVendor()
			{
				return "IBM";
			}

			@Override
			public String getVersion()
			{
				return "2.0.0.1";
			}

			@Override
			public String getBuild()
			{
				return "46";
			}

			@Override
			public String getCopyright()
			{
				return "(c) Copyright IBM Corp. 2011, 2012";
			}};
	}

	@Override
	public void release() {
        // unregister our container reader implementation
        ServiceRegistrar.get().removeService(ContainerReader.class);

        // Removal is by service interface, mirroring the two registrations in boot.
        ServiceRegistrar.get().removeService(LocalClientService.class);
    }
}
