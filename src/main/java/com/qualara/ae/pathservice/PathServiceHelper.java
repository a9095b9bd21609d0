package com.qualara.ae.pathservice;

import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.pathservice.resolvers.DataSourceFileResolver;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.log4j.Logger;

/**
 * Helper for path service to extract utility methods out from the implementation 
 * to allow static calls.
 *
 */
public class PathServiceHelper {
    private static final Logger log = Logger.getLogger(PathServiceHelper.class);
        
    /**
     * Static methods only; not instantiable.
     */
    private PathServiceHelper() { }

        
    /**
     * Converts a relative path to a physical path.
     * 
     * @param path @{link Path} to resolve
     * @param op inforamtional operation for the resulting path after resolution
     * @param user @{link User} for the resolving of the path
     * 
     * @return Resolved physical path.
     */
    public static Path resolvePath(Path path, Operation op, User user) {
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        String scheme = path.getScheme();
        Path fullPath = path;
        // This is a substring match, so any scheme containing "ds" takes this branch, and it is
        // tested before "project" and "file".
        if (scheme.contains("ds")){
            DataSourceFileResolver dsr = ServiceRegistrar.get().getService(DataSourceFileResolver.class);
            fullPath = dsr.resolve(user, path);
        } else if (scheme.contains("project") || scheme.isEmpty()) {
            // An empty scheme is treated as a project path. Any operation other than WRITE or READ
            // is resolved for delete.
            if (op.equals(Operation.WRITE))
                fullPath = resolver.resolveForWrite(user, path);
            else if (op.equals(Operation.READ)){
                
                fullPath = resolver.resolveForRead(user, path);
            }
            else
                fullPath = resolver.resolveForDelete(user, path);
        } else if (scheme.contains("file")){
            //  Absolute path
            String rootFolderPath = Config.getString("root.folder.path");
            Path rootFolderWithConsumer = null;
            // The configured root may be a file URI or a plain folder. Both forms end up as
            // file:<root>/<consumer name>.
            if (rootFolderPath.startsWith("file://"))
                rootFolderWithConsumer = new Path (rootFolderPath)
                            .appendPart(user.getConsumer().getName());
            else rootFolderWithConsumer = new Path ("file", rootFolderPath)
                            .appendPart(user.getConsumer().getName());
            // Paths outside the consumer's root folder, or with any ".." part, need
            // MANAGE_EXTERNAL_FILESYSTEM. Any exception from the check is rethrown as
            // SECURITY_PERMISSION_REQUIRED.
            if (!path.startsWith(rootFolderWithConsumer) || hasParentReference(path)) {
                try {
                    user.implies(Permissions.of(PermissionsDef.MANAGE_EXTERNAL_FILESYSTEM));
                } catch (Exception e){
                    throw new SecurityApiException(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
                }
            }
            // File paths are not passed to a resolver and are returned as given, made absolute.
            return path.asAbsolute();
        } 
        // Schemes matching no branch fall through here unchanged apart from being made absolute.
        return fullPath.asAbsolute();
    }

    /**
     * convert a physical path to a relative scheme path based on known relative paths
     * @param physicalPath path to convert
     * @param user @{link User} for path evaluation 
     * @return and available relative path.
     */
    public static Path asRelative(Path physicalPath, User user){
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        // Project paths are checked before data source paths, so a path matching both becomes a
        // project path.
        if (resolver.isProjectPath(user, physicalPath)){
            Path rp = resolver.extractRelativePath(user, physicalPath);
            return new Path("project", rp.asString());
        }
        else if (isDataSourcePath(physicalPath, user)){
            // Drops the context parts plus ".datasource". For example, with a 3-part context,
            // <context>/.datasource/sales/x.csv gives ds:sales/x.csv.
            return new Path("ds", physicalPath.subPath(user.getContextPath().size()+1).asString());
        }
        else return physicalPath;
    }
    
    /**
     * Checks if the path is within the @{link User}'s datsource folder.
     * @param path @{link Path} to check
     * @param user @{link User} for path evaluation
     * @return true if is datasource file, else false.
     */
    public static boolean isDataSourcePath(Path path, User user){
        return path.startsWith(user.getContextPath().appendPart(".datasource"));
    }

    /**
     * Any part equal to "..", wherever it appears, counts as a parent reference.
     */
    private static boolean hasParentReference(Path path) {
        for (int i = 0; i < path.size(); i++) {
            if ("..".equals(path.getPart(i))) {
                return true;
            }
        }
        return false;
    }

}
