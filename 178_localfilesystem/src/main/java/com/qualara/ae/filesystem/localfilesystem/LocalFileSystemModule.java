/*
 * Plugs a local file system provider into the module lifecycle: boot registers a new
 * LocalFileSystemProvider under the FileSystemProvider key in the shared ServiceRegistrar, and
 * release removes the service under that key, so boot should come before release.
 */
package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class LocalFileSystemModule implements ReleasableModule {

	@Override
	public void boot() {
		ServiceRegistrar.get().registerService(FileSystemProvider.class,
				new LocalFileSystemProvider());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor whose getters return fixed literal strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "localfilesystem";//$NON-NLS-1$
			}

			@Override
			public String getVendor() {
				return "Examplesoft"; //$NON-NLS-1$
			}

			@Override
			public String getVersion() {
				return "3.5.0.0"; //$NON-NLS-1$
			}

			@Override
			public String getBuild() {
				return "101"; //$NON-NLS-1$
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Examplesoft 2011, 2012"; //$NON-NLS-1$
			}
		};
	}

	@Override
	public void release() {
		// Removal goes by the interface key, not by the instance created in boot.
		ServiceRegistrar.get().removeService(FileSystemProvider.class);
	}
}
