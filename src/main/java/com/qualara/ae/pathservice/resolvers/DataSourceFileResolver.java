package com.qualara.ae.pathservice.resolvers;

import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

/**
 * Maps a data source path ("ds:name/rest") to its physical location.
 */
public interface DataSourceFileResolver {

    Path resolve(User user, Path path);
}
