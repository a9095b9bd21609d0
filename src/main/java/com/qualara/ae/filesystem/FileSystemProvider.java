package com.qualara.ae.filesystem;

import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

import java.io.InputStream;
import java.util.List;

/**
 * Access to a file system by {@link Path}. Failures are reported as {@link FileSystemException}
 * with an {@code ApplicationCode} telling what went wrong.
 */
public interface FileSystemProvider {

    /** A provider acting for the given user (the same provider when the file system has no users). */
    FileSystemProvider createWithUser(User user);

    /** True when the paths are on the local disk. */
    boolean isLocal();

    boolean exists(Path path) throws FileSystemException;

    /** Size, kind and modification time of a file or folder; FILESYSTEM_OBJECT_NOT_FOUND if missing. */
    FileSystemMeta getMetaData(Path path) throws FileSystemException;

    /** The names of the folder's entries, as one-part relative paths; FILESYSTEM_FOLDER_NOT_FOUND if missing. */
    List<Path> readFolder(Path path) throws FileSystemException;

    /** Creates a folder; with createParents the missing parents are made too. An existing folder is kept. */
    void createFolder(Path path, boolean createParents) throws FileSystemException;

    /** Opens a new file for writing (parents are made); FILESYSTEM_FILE_ALREADY_EXISTS unless overwrite. */
    FsOutputStream createFile(Path path, boolean overwrite) throws FileSystemException;

    /** Writes the stream into a new file and closes the stream; the number of bytes written. */
    long createFile(InputStream in, Path path, boolean overwrite) throws FileSystemException;

    /** Opens a file for reading; FILESYSTEM_FILE_NOT_FOUND if missing. */
    FsInputStream readFile(Path path) throws FileSystemException;

    /**
     * Opens a file for reading length bytes from offset (length -1: to the end);
     * FILESYSTEM_INVALID_OFFSETS when offset is outside the file.
     */
    FsInputStream readFile(Path path, long offset, long length) throws FileSystemException;

    /** Deletes a file or a folder with its content; the paths that could not be deleted. */
    List<Path> delete(Path path) throws FileSystemException;

    /** Moves a file or folder (parents of the target are made); FILESYSTEM_FILE_ALREADY_EXISTS unless overwrite. */
    void move(Path source, Path target, boolean overwrite) throws FileSystemException;
}
