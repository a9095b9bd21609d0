/*
 * Registers a path service and a data-source file resolver with the shared service registrar when
 * the module boots, removes the path service on release, and reports fixed identifying metadata.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

public class PathServiceModule implements ReleasableModule
{
	@Override
	public void release()
	{
		// Removal is keyed by the interface class, the same key boot uses to register this
		// service.
		ServiceRegistrar.get().removeService(PathService.class);
	}

	@Override
	public void boot()
	{
		// Each service is keyed by its interface, so callers look it up by that type.
		ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
		ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor()
	{
		// Each call builds a new anonymous descriptor whose values are constants.
		return new ModuleDescriptor()
		{
			public String getModuleName() { return "pathservice"; };
			public String getVendor() { return "Acme"; };
			public String getVersion() { return "2.1.0.1"; };
			public String getBuild() { return "151"; };
			public String getCopyright() { return "(c) Copyright Acme Corp. 2011, 2013"; };
		};
	}
}
