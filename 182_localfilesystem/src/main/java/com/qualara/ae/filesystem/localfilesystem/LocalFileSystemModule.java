/*
 * Registers a new LocalFileSystemProvider under the FileSystemProvider service key when booted and
 * removes that key on release, so the service is available only between those two calls. It also
 * reports fixed module metadata through an anonymous descriptor.
 */
package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Module that registers the local file system provider as a service.
 */
public class LocalFileSystemModule implements ReleasableModule
{
  /** @see com.qualara.ae.module.ReleasableModule#boot() */
  @Override
  public void boot()
  {
    // A new provider instance is made on each boot, and it is registered under the interface class
    // that release later removes.
    ServiceRegistrar.get().registerService(
        FileSystemProvider.class,
        new LocalFileSystemProvider());

  }

  public ModuleDescriptor getModuleDescriptor()
  {
    // Each call builds a fresh descriptor whose getters return constant strings.
    return new ModuleDescriptor()
    {
      public String getVersion()
      {
        return "3.5.0.0"; 
      }

      public String getVendor()
      {
        return "Acme Vendor"; 
      }

      public String getBuild()
      {
        return "3"; 
      }

      public String getModuleName()
      {
        return "localfilesystem"; 
      }


      public String getCopyright()
      {
        return "(c) Copyright Acme Vendor 2011, 2012"; 
      }

    }; 
  }
  
  /**
   * @see com.qualara.ae.module.ReleasableModule#release()
   */
  public void release()
  {
    // Removal goes by interface class, not by instance, so any provider registered under
    // FileSystemProvider at that point is removed.
    ServiceRegistrar.get().removeService(FileSystemProvider.class);
  }

}
