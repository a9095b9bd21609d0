/*
 * Maps a data source path onto the user's context folder: the first part names the data source,
 * the rest is placed under .datasource/<name>, and any ".." part is rejected.
 */
package com.qualara.ae.pathservice.impl;

import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

/**
 * Implementation for retrieving physical data source file paths.
 * 
 *
 */
public class DataSourceFileResolverImpl implements DataSourceFileResolver {

    @Override
    public Path resolve(User user, Path path) {
        String dsName = path.getPart(0);
        // For the path "sales/2020/a.csv" this builds ".datasource/sales/2020/a.csv".
        Path relative = new Path(".datasource" + "/" + dsName + "/" + path.dropFirst());
        // Both paths are checked, so a ".." is caught both in the incoming path and in the rebuilt
        // relative string.
        if (hasParentReference(path) || hasParentReference(relative)) {
            throw new IllegalArgumentException("Invalid data source path: " + path);
        }
        return user.getContextPath().concat(relative);
    }

    private static boolean hasParentReference(Path path) {
        for (int i = 0; i < path.size(); i++) {
            if ("..".equals(path.getPart(i))) {
                return true;
            }
        }
        return false;
    }

}
