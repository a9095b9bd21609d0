/*
 * Declares, as an interface extending ProjectFileResolver, the project operations that take a user
 * and a project name: creating, deleting, cleaning, renaming and checking projects, listing
 * versions, reading or writing their Properties, and locking or unlocking a project. The string
 * constants give a lock marker, a metadata folder name, and the keys for those version Properties.
 */
package com.qualara.ae.projectversioning;

import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

import java.util.List;
import java.util.Properties;

public interface ProjectFileManipulator extends ProjectFileResolver {
    String LOCK_VERSION = "LOCKED";
    String CUSTOM_METADATA_FOLDER = ".customMetaFiles";

    // Version property key constants
    String VERSIONPROP_KEY_PREFIX = "version.";
    /**
     * Every version property key shares the "version." prefix, so this one reads
     * "version.create.time".
     */
    String VERSIONPROP_CREATE_TIME = VERSIONPROP_KEY_PREFIX + "create.time";
    String VERSIONPROP_CREATE_USER = VERSIONPROP_KEY_PREFIX + "create.user";
    String VERSIONPROP_COMMIT_TIME = VERSIONPROP_KEY_PREFIX + "commit.time";
    String VERSIONPROP_COMMIT_USER = VERSIONPROP_KEY_PREFIX + "commit.user";
    String VERSIONPROP_PATH = VERSIONPROP_KEY_PREFIX + "path";
    String VERSIONPROP_METADATA_PATH = VERSIONPROP_KEY_PREFIX + "metadata.path";
    String VERSIONPROP_VERSION = VERSIONPROP_KEY_PREFIX + "version";
    String VERSIONPROP_BASE_VERSION = VERSIONPROP_KEY_PREFIX + "base.version";

    void createProject(User user, String projectName);

    void deleteProject(User user, String projectName);

    void cleanProject(User user, String projectName);

    /**
     * Unlike the other project operations, this takes no user or project name.
     */
    void cleanupDeleted();

    void renameProject(User user, String projectName, String newProjectName);

    boolean projectExists(User user, String projectName);

    List<String> getProjectVersions(User user, String projectName);

    Properties getVersionProperties(User user, String projectName, String version);

    /**
     * Returns a String; the declaration does not say what it holds.
     */
    String setVersionProperties(User user, String projectName, String version, Properties properties);

    Path getMetadataPath(User user, String projectName);

    Path getVersionMetadataPath(User user, String projectName, String version);

    String lockProject(User user, String projectName, String lockVersion);

    String unlockProject(User user, String projectName);

    void discardProjectLock(User user, String projectName);

    boolean isProjectLocked(User user, String projectName);

    String deleteVersion(User user, String projectName, String versionToDelete);

    /**
     * Takes a Path rather than a project name, unlike the other user-scoped methods.
     */
    boolean hasPotentialLinks(User user, Path controlRoot);

}
