package com.qualara.ae.filesystem.localfilesystem;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.NamedFileSystemProvider;
import com.qualara.ae.filesystem.localfilesystem.impl.LocalFileSystemProvider;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ReleasableModule;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The {@code LocalFileSystemModule} class acts as the entry point into the
 * LocalFileSystem sub-system which will provide a means to perform file
 * operations locally in the form of a File System.
 * 
 */
public class LocalFileSystemModule implements ReleasableModule {

    /*
     * Registers the local provider as the FileSystemProvider service and as the "mapreduce" file
     * system.
     */
    @Override
    public void boot() {
        final LocalFileSystemProvider localFileSystemProvider = new LocalFileSystemProvider();

        // The module holds no field for the provider, so after boot() the registrar is the only
        // place the instance can be reached.
        ServiceRegistrar.get().registerService(FileSystemProvider.class,
                localFileSystemProvider);
        // Map-reduce work (Hadoop's local mode) runs on the local files too: the provider is also
        // the "mapreduce" file system (e.g. of the Hive export of SQL push-back results).
        ServiceRegistrar.get().onService(NamedFileSystemProvider.class, new ServiceRegistrar.ServiceListener() {
            @Override
            public void available() {
                ServiceRegistrar.get().getService(NamedFileSystemProvider.class).registerFileSystem("mapreduce",
                        localFileSystemProvider);
            }
        });
    }

    @Override
    public ModuleDescriptor getModuleDescriptor() {
        // Each call builds a new descriptor object with constant values.
        return new ModuleDescriptor() {

            @Override
            public String getModuleName() {
                return "localfilesystem";
            }

            @Override
            public String getVendor() {
                return "ExampleCorp";
            }

            @Override
            public String getVersion() {
                return "3.2.3.0";
            }

            @Override
            public String getBuild() {
                return "4";
            }

            @Override
            public String getCopyright() {
                return "(c) Copyright ExampleCorp 2011, 2012";
            }
        };
    }

    /*
     * Removes the FileSystemProvider service registered in boot().
     */
    @Override
    public void release() {
        // Removal is keyed by the service type alone, not by the instance created in boot(), so
        // release() keeps no reference of its own.
        ServiceRegistrar.get().removeService(FileSystemProvider.class);
    }
}
