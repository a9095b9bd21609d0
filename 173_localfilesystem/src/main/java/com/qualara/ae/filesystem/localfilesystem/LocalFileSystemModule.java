/*
 * Ties the local file system to the module lifecycle: boot registers a new LocalFileSystemProvider
 * in the shared ServiceRegistrar under the FileSystemProvider key, and release removes the service
 * held under that same key, so boot is expected to run before release.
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
		ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();
		// A new provider instance is created on every boot call.
		serviceRegistrar.registerService(FileSystemProvider.class, new LocalFileSystemProvider());
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		// Each call builds a new anonymous descriptor that returns fixed identity strings.
		return new ModuleDescriptor() {

			@Override
			public String getModuleName() {
				return "localfilesystem";
			}

			@Override
			public String getVendor() {
				return "Acme Software";
			}

			@Override
			public String getVersion() {
				return "3.6.0.0";
			}

			@Override
			public String getBuild() {
				return "358";
			}

			@Override
			public String getCopyright() {
				return "(c) Copyright Acme Software 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		ServiceRegistrar serviceRegistrar = ServiceRegistrar.get();
		// Only the interface key is passed, not the instance created in boot, so removal targets
		// whatever provider is registered under FileSystemProvider at that moment.
		serviceRegistrar.removeService(FileSystemProvider.class);
	}

}
