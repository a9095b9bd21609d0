/*
 * Makes a local file system provider available through the service registrar under the
 * FileSystemProvider type while the module is active, removing it again on release, and describes
 * the module with fixed identifying strings.
 */
package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class LocalFileSystemModule implements ReleasableModule
{
    @Override
    public void boot()
    {
        // Registers under the interface type rather than the implementation class, and each boot
        // creates a fresh provider instance.
        ServiceRegistrar.get().registerService(FileSystemProvider.class, new LocalFileSystemProvider());
    }

    @Override
    public ModuleDescriptor getModuleDescriptor()
    {
        // Each call builds a new anonymous descriptor.
        return new ModuleDescriptor()
        {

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
                return "3.0.0.1";
            }

            @Override
            public String getBuild()
            {
                return "302";
            }

            @Override
            public String getCopyright()
            {
                return "(c) Copyright Example Vendor 2011, 2012";
            }

        };
    }

    @Override
    public void release()
    {
        // Removal uses the same key type that boot registered under.
        ServiceRegistrar.get().removeService(FileSystemProvider.class);
    }

}
