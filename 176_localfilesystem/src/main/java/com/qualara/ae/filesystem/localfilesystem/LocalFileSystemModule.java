/*
 * Plugs a local file system into the module lifecycle: boot publishes a provider in the shared
 * registrar under the FileSystemProvider type, release withdraws it, and the descriptor reports
 * fixed identity strings.
 */
package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * This class implements boot and release functions for the local file system.
 * And to return module information.
 */
public class LocalFileSystemModule implements ReleasableModule {

	@Override
	public void boot() {
		// Each boot creates a fresh provider instance, so consumers look it up through the
		// registrar rather than through this module.
		ServiceRegistrar.get().registerService(FileSystemProvider.class, 
				new LocalFileSystemProvider());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return constants, so callers
		// always see the same values.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "localfilesystem"; //$NON-NLS-1$
			}
			
            @Override
            public String getVendor() {
                return "Example Vendor"; //$NON-NLS-1$
            }

            @Override
            public String getVersion() {
                return "2.0.0.1"; //$NON-NLS-1$
            }

            @Override
            public String getBuild() {
                return "46"; //$NON-NLS-1$
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
		};
	}

	@Override
	public void release() {
		// Removal is keyed by the same service type that boot registered under.
		ServiceRegistrar.get().removeService(FileSystemProvider.class);
	}
}
