package com.qualara.ae.orchestrator.engine.impl;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.NamedFileSystemProvider;
import com.qualara.ae.security.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File systems registered under names; a later registration under a name replaces the earlier.
 */
public class NamedFileSystemProviderImpl implements NamedFileSystemProvider {

    private final Map<String, FileSystemProvider> fileSystems = new ConcurrentHashMap<String, FileSystemProvider>();

    @Override
    public void registerFileSystem(String name, FileSystemProvider provider) {
        fileSystems.put(name, provider);
    }

    /** The file system under the name, or null. */
    @Override
    public NamedFileSystem byName(String name) {
        final FileSystemProvider provider = name == null ? null : fileSystems.get(name);
        if (provider == null) {
            return null;
        }
        return new NamedFileSystem() {
            @Override
            public FileSystemProvider getInstance(User user) {
                return provider.createWithUser(user);
            }
        };
    }
}
