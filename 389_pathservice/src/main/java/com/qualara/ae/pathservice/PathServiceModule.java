/*
 * Plugs the path service into the module lifecycle: boot creates one implementation each of
 * PathService and DataSourceFileResolver and registers them in the shared ServiceRegistrar
 * singleton, getModuleDescriptor reports fixed identity strings, and release removes the
 * PathService registration.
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
	public void boot() 
	{
		// Each registration builds a fresh instance, so calling boot again hands the registrar new
		// objects keyed by the same interface classes.
		ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
		ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() 
	{
		// A new anonymous descriptor is built on every call, and every value it returns is a
		// constant.
		ModuleDescriptor modDesc = new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "pathservice";
			}

			@Override
			public String getVendor() {
				return "ExampleVendor";
			}

			@Override
			public String getVersion() {
				return "2.0.0.1";
			}

			@Override
			public String getBuild() {
				return "46";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright ExampleVendor 2011, 2013";
			}};
		return modDesc;
	}

	@Override
	public void release() 
	{
		ServiceRegistrar.get().removeService(PathService.class);
	}
}
