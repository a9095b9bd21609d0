/*
 * Module lifecycle hooks that create one SecurityProviderManager and publish it as a shared
 * service on boot, then withdraw it on release, while describing itself with fixed metadata.
 */
package com.qualara.ae.security.provider.manager;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class SecurityProviderManagerModule implements ReleasableModule, ModuleDescriptor
{
	@Override
	public void boot()
	{
		SecurityProviderManager spm = new SecurityProviderManager();
		// Registered under its class, the same key that release removes, so lookups by that class
		// reach this instance until release.
		ServiceRegistrar.get().registerService(SecurityProviderManager.class, spm);

	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// The module is its own descriptor, so the getters below supply its metadata.
		return this;
	}

	@Override
	public String getModuleName()
	{
		return "securityprovidermanager";
	}

	@Override
	public String getVendor()
	{
		return "Northwind Systems";
	}

	@Override
	public String getVersion()
	{
		return "3.5.0.0";
	}

	@Override
	public String getBuild()
	{
		return "319";
	}

	@Override
	public String getCopyright()
	{
		return "(c) Copyright Northwind Systems 2012";
	}

	@Override
	public void release()
	{
		ServiceRegistrar.get().removeService(SecurityProviderManager.class);
	}

}
