/*
 * Plugs a local-file-system provider into the module lifecycle. Boot registers a new
 * LocalFileSystemProvider with the shared ServiceRegistrar under the FileSystemProvider key, and
 * release removes the entry under that same key. The descriptor method is independent of both.
 */
package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module used to register the LocalFileSystemProvider to work with the local file system
 * 
 */
public class LocalFileSystemModule implements ReleasableModule {

    @Override
    public void boot()
    {
        // A new provider instance is created on every boot call.
        ServiceRegistrar.get().registerService(FileSystemProvider.class, new LocalFileSystemProvider());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Builds a new anonymous descriptor on each call; every value is a fixed literal, so
        // repeated calls return equal content but distinct objects.
        return new ModuleDescriptor() {
            @Override
            public String getModuleName()
            {
                return "localfilesystem";
            }

            @Override
            public String getVendor()
            {
                return "Example Vendor";
            }

            @Override
            public String getVersion()
            {
                return "3.6.0.0";
            }

            @Override
            public String getBuild()
            {
                return "29";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2011, 2012";
            }
        };
    }

    @Override
    public void release() {
        // Removal is keyed by the FileSystemProvider interface alone; no reference to the instance
        // created in boot is kept.
        ServiceRegistrar.get().removeService(FileSystemProvider.class);
    }
}
