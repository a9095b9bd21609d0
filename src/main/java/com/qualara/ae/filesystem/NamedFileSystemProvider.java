package com.qualara.ae.filesystem;

import com.qualara.ae.security.User;

/**
 * File systems registered under names (for example "mapreduce"), besides the primary
 * {@link FileSystemProvider} service.
 */
public interface NamedFileSystemProvider {

    void registerFileSystem(String name, FileSystemProvider provider);

    /** The file system registered under the name. */
    NamedFileSystem byName(String name);

    /** One named file system. */
    interface NamedFileSystem {

        /** The file system acting for the user. */
        FileSystemProvider getInstance(User user);
    }
}
