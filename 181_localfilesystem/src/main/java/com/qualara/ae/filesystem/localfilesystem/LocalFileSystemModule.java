/*
 * Plugs a local file-system provider into the module lifecycle: boot registers one under the
 * FileSystemProvider service key, release removes that key, and the descriptor reports fixed
 * identity strings.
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
		// Each boot creates a fresh provider instance.
		ServiceRegistrar.get().registerService(FileSystemProvider.class, new LocalFileSystemProvider() );
	}

	@Override
	public ModuleDescriptor getModuleDescriptor() {
		return new ModuleDescriptor() {
			@Override
			public String getModuleName() {
				return "localfilesystem";
			}
			
			@Override
			public String getVendor() {
				return "Example Vendor";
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
				return "(c) Copyright Example Vendor 2011, 2012";
			}
		};
	}

	@Override
	public void release() {
		// Removal passes only the interface class, not the instance booted.
		ServiceRegistrar.get().removeService( FileSystemProvider.class );
	}
}
