package com.qualara.ae.pathvisitor;

import com.qualara.utilities.path.Path;

/**
 * A file found by the {@link PathVisitor}: where it is, and the path it was reached by.
 */
public class PathInfo {

    private final Path physicalPath;
    private final Path logicalPath;

    public PathInfo(Path physicalPath, Path logicalPath) {
        this.physicalPath = physicalPath;
        this.logicalPath = logicalPath;
    }

    public Path getPhysicalPath() {
        return physicalPath;
    }

    public Path getLogicalPath() {
        return logicalPath;
    }
}
