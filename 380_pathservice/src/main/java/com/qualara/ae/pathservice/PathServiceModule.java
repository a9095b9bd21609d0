/*
 * Connects the path service to the module lifecycle. boot registers a PathService and a
 * DataSourceFileResolver implementation with the shared ServiceRegistrar, getModuleDescriptor
 * reports fixed identifying metadata, and release removes the PathService registration.
 */
package com.qualara.ae.pathservice;

import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.ae.pathservice.impl.DataSourceFileResolverImpl;
import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.utilities.services.ServiceRegistrar;

public class PathServiceModule implements ReleasableModule {
	public PathServiceModule() {
	}

	@Override
	public void boot() {
		// Each boot call builds fresh implementation instances and registers them keyed by their
		// interface class.
		ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
		ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());	
	}

	public ModuleDescriptor getModuleDescriptor() {
		// Each call returns a new anonymous descriptor whose getters return only constant strings.
		return new ModuleDescriptor() {
			public String getBuild() {
				return "29";
			}

			public String getCopyright() {
				return "(c) Copyright Example Corp. 2011, 2013";
			}

			public String getModuleName() {
				return "pathservice";
			}

			public String getVendor() {
				return "Example Corp";
			}

			public String getVersion() {
				return "3.6.0.0";
			}
		};
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(PathService.class);		
	}
}
