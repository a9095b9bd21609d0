/*
 * Makes a local file system provider available through the module framework. boot registers a new
 * LocalFileSystemProvider with the service registrar under the FileSystemProvider key, and release
 * removes the service under that same key. getModuleDescriptor reports fixed identity strings for
 * the module.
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
        // A fresh provider instance is made on each boot, and it is registered under the
        // FileSystemProvider interface rather than the concrete class.
        ServiceRegistrar.get().registerService( FileSystemProvider.class, new LocalFileSystemProvider() );
    }

    @Override
	public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor; every value it returns is a constant
        // literal.
        return new ModuleDescriptor()
        {
            @Override
			public String getModuleName()
            {
                return "localfilesystem"; //$NON-NLS-1$
            }

            @Override
			public String getVendor()
            {
                return "Acme"; //$NON-NLS-1$
            }

            @Override
			public String getVersion()
            {
                return "3.6.0.0"; //$NON-NLS-1$
            }
            
            @Override
            public String getBuild() {
                return "39";
            }

            @Override
			public String getCopyright()
            {
                return "(c) Copyright Acme 2011, 2012"; //$NON-NLS-1$
            }
        };
    }

    @Override
    public void release()  {
        // Removal is by the interface key alone, and no provider instance is passed.
        ServiceRegistrar.get().removeService(FileSystemProvider.class);
    }

}
