/*
 * Supplies the engine's standard folder locations and delegates path resolution and relativisation
 * to PathServiceHelper. Temp, component and component framework folders come from Config keys
 * whose relative defaults are made absolute against the JVM working directory. The three base
 * folders are cached lazily in volatile fields, while the component framework folders are
 * recomputed on every call and pick an OS and bitness subfolder from system properties. Execution
 * temp locations stay relative under ".temp".
 */
package com.qualara.ae.pathservice.impl;

import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.pathservice.PathServiceHelper;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the @{code PathService} interface using the regular
 * file system.
 * 
 */
public class PathServiceImpl implements PathService {

    public static final String TEMP = ".temp";

    /**
     * Lazy caches: once a field is set, later changes to the matching Config key are not picked
     * up, and volatile makes the stored value visible to other threads.
     */
    private volatile Path aeTempPath;
    private volatile Path afTempPath;
    private volatile Path afComponentsPath;

    /*
     * (non-Javadoc)
     *
     * @see com.qualara.ae.pathservice.PathService#getAnalyticEngineTempPath()
     */
    @Override
    public Path getAnalyticEngineTempPath() {
        if (aeTempPath == null) {
            // A relative value such as the default "as-temp" is resolved against the working
            // directory, e.g. /srv/as-temp when started in /srv.
            aeTempPath = new Path(new File(Config.getString("ae.temp.path", "as-temp")).getAbsolutePath()).asAbsolute();
        }
        return aeTempPath;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.qualara.ae.pathservice.PathService#
     * getAnalyticFrameworkTempPath()
     */
    @Override
    public Path getAnalyticFrameworkTempPath() {
        if (afTempPath == null) {
            afTempPath = new Path(new File(Config.getString("af.temp.path", "af-temp")).getAbsolutePath()).asAbsolute();
        }
        return afTempPath;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.qualara.ae.pathservice.PathService
     * #getAnalyticFrameworkComponentsPath()
     */
    @Override
    public Path getAnalyticFrameworkComponentsPath() {
        if (afComponentsPath == null) {
            afComponentsPath = new Path(new File(Config.getString("af.components.path", "af-components"))
                    .getAbsolutePath()).asAbsolute();
        }
        return afComponentsPath;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.qualara.ae.pathservice.PathService
     * #getDirectorTempContainerPath(java.lang.String)
     */
    @Override
    public Path getDirectorTempContainerPath(String executionId){
       // With the working directory /srv and the id "e1", this gives
       // /srv/af-temp/director/e1/.containers.
       return getAnalyticFrameworkTempPath().appendPart("director").appendPart(executionId).appendPart(".containers");
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.qualara.ae.pathservice.PathService
     * #getDirectorTempFilesPath(java.lang.String)
     */
    @Override
    public Path getDirectorTempFilesPath(String executionId){
       return getAnalyticFrameworkTempPath().appendPart("director").appendPart(executionId).appendPart(".tempfiles");
    }
    
    /* (non-Javadoc)
     * @see com.qualara.ae.pathservice.PathService#getExecutionTempLocation(java.lang.String)
     */
    @Override
    public Path getExecutionTempLocation(String executionId) {
        // The result is relative, e.g. ".temp/e1", and is not anchored to any root; the out and
        // dmout locations below build on it.
        return new Path(TEMP).appendPart(executionId);
    }

    /* (non-Javadoc)
     * @see com.qualara.ae.pathservice.PathService#getProjectTempDataLocation(java.lang.String)
     */
    @Override
    public Path getProjectTempDataLocation(String executionId) {
        return getExecutionTempLocation(executionId).appendPart("out");
    }
    
    /* (non-Javadoc)
     * @see com.qualara.ae.pathservice.PathService#getProjectTempDataModelLocation(java.lang.String)
     */
    @Override
    public Path getProjectTempDataModelLocation(String executionId) {
        return getExecutionTempLocation(executionId).appendPart("dmout");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.qualara.ae.pathservice.PathService#
     * getAnalyticEngineTempContainerPath()
     */
    @Override
    public Path getAnalyticEngineTempContainerPath() {
        return getAnalyticEngineTempPath().appendPart(".tempContainers");
    }
    
    

    @Override
    public Path resolvePath(Path path, User user, Operation operation) {
        // The helper takes the operation before the user, so the arguments are reordered here.
        return PathServiceHelper.resolvePath(path, operation, user);
    }

    @Override
    public Path asRelative(Path physicalPath, User user) {
        return PathServiceHelper.asRelative(physicalPath, user);
    }

    @Override
    public Path getComponentFrameworkArchivePath() {
        String archive = Config.getString("component.framework.archive.path");
        // A missing or empty key yields null rather than a path, so callers must handle null.
        return archive == null || archive.isEmpty() ? null : absolute(archive);
    }

    @Override
    public Path getComponentFrameworkRootPath() {
        // The root and the temp path share the default "as/cf", so unless either key is set they
        // point to the same folder.
        return absolute(Config.getString("component.framework.bin.path", "as/cf"));
    }

    @Override
    public Path getComponentFrameworkSharedLibariesPath() {
        return componentFrameworkBinPath("lib");
    }

    @Override
    public Path getComponentFrameworkComponentsPath() {
        return componentFrameworkBinPath("ext");
    }

    @Override
    public Path getComponentFrameworkAppPath() {
        return componentFrameworkBinPath("app");
    }

    @Override
    public Path getComponentFrameworkTempPath() {
        return absolute(Config.getString("component.framework.temp.path", "as/cf"));
    }

    @Override
    public Map<String, String> getComponentFrameworkAppMapping() {
        Map<String, String> applications = new HashMap<String, String>();
        File appFolder = new File(getComponentFrameworkAppPath().asString());
        // listFiles returns null when the folder is missing or cannot be read, and then the map
        // stays empty.
        File[] archives = appFolder.listFiles((dir, name) -> name.endsWith(".zip"));
        if (archives != null) {
            for (File archive : archives) {
                // Keyed by archive file name, with the same containing folder as the value for
                // each entry, e.g. "report.zip" maps to /srv/as/cf/linux/app_64.
                applications.put(archive.getName(), appFolder.getAbsolutePath());
            }
        }
        return applications;
    }

    private static Path absolute(String path) {
        return new Path(new File(path).getAbsolutePath()).asAbsolute();
    }

    /**
     * The binaries layout under the root: {@code <os>/<kind>_64} on a 64-bit JVM, else {@code <os>/<kind>_32}.
     */
    private Path componentFrameworkBinPath(String kind) {
        String osName = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        // Checked in order: a case-insensitive "windows" match, then the exact name "AIX", then an
        // arch containing "PPC" gives plinux, and anything else is linux.
        String os = osName.toLowerCase().contains("windows") ? "windows" : osName.equals("AIX") ? "aix"
                : arch.toUpperCase().contains("PPC") ? "plinux" : "linux";
        // Bitness only tests whether the arch contains "64": on Linux amd64 with kind "lib" this
        // gives <root>/linux/lib_64, and "ppc64le" gives plinux with the _64 suffix.
        return getComponentFrameworkRootPath().appendPart(os).appendPart(kind + (arch.contains("64") ? "_64" : "_32"));
    }
}
