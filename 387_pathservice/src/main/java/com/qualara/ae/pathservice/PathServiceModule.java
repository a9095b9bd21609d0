/*
 * Hooks the path service into the module lifecycle: boot registers PathService and
 * DataSourceFileResolver implementations with the shared ServiceRegistrar, and release removes the
 * PathService registration.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

public class PathServiceModule implements ReleasableModule {
	@Override
	public void boot() {
		// Each boot call builds new implementation instances, registered under their interface
		// types.
		ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
		ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built per call; every value is a fixed string.
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "pathservice";
			}

			@Override
			public String getVendor() {
				return "Example Vendor";
			}

			@Override
			public String getVersion() {
				return "3.0.0.1";
			}

			@Override
			public String getBuild() {
				return "302";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2013";
			}
		};
	}

	@Override
	public void release() {
		// Removal uses the interface class key that boot registered under.
		ServiceRegistrar.get().removeService(PathService.class);
	}
}
