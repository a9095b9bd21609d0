package com.qualara.ae.pathservice.resolvers;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

import java.util.Map;

/**
 * Maps logical project paths ("project/folder/file") to physical paths and back.
 */
public interface ProjectFileResolver {

    /** What a physical path under the user's context holds. */
    enum PathType {
        TEMP,
        DATASOURCE,
        PROJECT,
        ABSOLUTE
    }

    Path resolveForRead(User user, Path logicalPath);

    Path resolveForWrite(User user, Path logicalPath);

    Path resolveForDelete(User user, Path logicalPath);

    Path resolveForRead(FileSystemProvider fs, User user, Path logicalPath);

    Path resolveForWrite(FileSystemProvider fs, User user, Path logicalPath);

    /** The entries of a logical folder: name to absolute physical path. */
    Map<String, Path> resolveFolderContent(User user, Path logicalPath);

    boolean isDir(User user, Path logicalPath);

    boolean isLink(User user, Path logicalPath);

    boolean isMetadataPath(User user, Path logicalPath);

    boolean isProjectPath(User user, Path physicalPath);

    PathType getPathType(User user, Path physicalPath);

    /** The logical path of a physical project path. */
    Path extractRelativePath(User user, Path physicalPath);
}
