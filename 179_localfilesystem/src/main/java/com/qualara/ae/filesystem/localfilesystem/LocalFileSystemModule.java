/*
 * Plugs a local file system into the module framework. Boot registers a new
 * LocalFileSystemProvider under the FileSystemProvider key in the shared service registrar.
 * Release removes that key again, and the descriptor reports fixed identity strings.
 */
package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

public class LocalFileSystemModule implements ReleasableModule
{
    public void boot()
    {
        // Each boot call builds a fresh provider instance, so booting twice hands the registrar
        // two separate objects.
        ServiceRegistrar.get().registerService(FileSystemProvider.class, new LocalFileSystemProvider());
    }
    
    public void release()
    {
        // Removal goes by interface key, not by instance, so it drops whichever provider is
        // registered under FileSystemProvider at that moment.
        ServiceRegistrar.get().removeService(FileSystemProvider.class);
    }

    public ModuleDescriptor getModuleDescriptor()
    {
        // A new anonymous descriptor is created on every call, and each of its getters returns a
        // constant literal.
        return new ModuleDescriptor()
        {
            public String getModuleName()
            {
                return "localfilesystem";
            }
            
            public String getVendor()
            {
                return "Example Vendor";
            }
            
            public String getVersion()
            {
                return "3.1.0.0";
            }
            
            public String getBuild()
            {
                return "130";
            }
            
            public String getCopyright()
            {
            	return "(c) Copyright Example Vendor 2011, 2012";
            }
        };

    }    
}
