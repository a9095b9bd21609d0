/*
 * Plugs the path service into the module lifecycle: boot registers a PathService and a
 * DataSourceFileResolver implementation with the shared ServiceRegistrar, getModuleDescriptor
 * reports fixed identity strings, and release removes the PathService registration.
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
		// Registration is keyed by the interface class, which is the same key release passes to
		// removeService.
		ServiceRegistrar.get().registerService(PathService.class, new PathServiceImpl());
		
		// Register the data source file resolver service
		ServiceRegistrar.get().registerService(DataSourceFileResolver.class, new DataSourceFileResolverImpl());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// A new anonymous descriptor is built on every call, and every value it returns is a
		// constant.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "pathservice";
			}

			@Override
			public String getVendor() {
				return "Example Corp"; //$NON-NLS-1$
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
			public String getCopyright() {
				return "(c) Copyright Example Corp. 2011, 2013";
			}
			
		}; 
	}

	@Override
	public void release() {
		ServiceRegistrar.get().removeService(PathService.class);
	}

}
