package com.qualara.ae.pathvisitor;

import com.qualara.utilities.path.Path;

/**
 * Tells which files a {@link PathVisitor} keeps, and how deep it walks.
 */
public interface PathMatcher {

    void initialize(Path root, String pattern);

    boolean match(Path path);

    /** The number of folder levels below the root to visit. */
    int getDepth();
}
