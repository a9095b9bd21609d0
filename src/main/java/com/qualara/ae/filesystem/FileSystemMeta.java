package com.qualara.ae.filesystem;

import com.qualara.utilities.path.Path;

/**
 * What a file system tells of one file or folder.
 */
public class FileSystemMeta {

    private final Path path;
    private final boolean dir;
    private final long size;
    private final long lastModified;

    public FileSystemMeta(Path path, boolean dir, long size, long lastModified) {
        this.path = path;
        this.dir = dir;
        this.size = size;
        this.lastModified = lastModified;
    }

    public Path getPath() {
        return path;
    }

    public boolean isDir() {
        return dir;
    }

    /** Size in bytes (0 for a folder). */
    public long getSize() {
        return size;
    }

    /** Milliseconds since the epoch. */
    public long getLastModified() {
        return lastModified;
    }
}
