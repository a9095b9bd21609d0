/*
 * Plugs the path service into the module lifecycle: boot registers a PathService and a
 * DataSourceFileResolver implementation with the shared ServiceRegistrar, getModuleDescriptor
 * reports fixed identification strings, and release removes the PathService registration.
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
		// Each service is registered under its interface class, the same key release later passes
		// to removeService.
		ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());		
		ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());

	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call, and each of its getters returns a
		// constant.
		ModuleDescriptor rc = new ModuleDescriptor() {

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
				return "3.1.0.0";
			}

			@Override
			public String getBuild() {
				return "130";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Example Vendor 2011, 2013";
			}
			
		};
		return rc;
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(PathService.class);
	}

}
