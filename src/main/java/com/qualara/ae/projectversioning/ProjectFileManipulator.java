package com.qualara.ae.projectversioning;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;

import java.util.List;
import java.util.Properties;

/**
 * 
 * Manipulates files for a project.
 *
 */
public interface ProjectFileManipulator extends ProjectFileResolver
{
	/**
	 * The version to use for locks.
	 */
	public static final String LOCK_VERSION = "LOCKED";

	/**
	 * The folder containing metadata files for a project version.
	 */
	public static final String CUSTOM_METADATA_FOLDER = ".customMetaFiles";

	// Property constants
	/**
	 * The prefix for all project version property keys.
	 */
	public static final String VERSIONPROP_KEY_PREFIX = "version.";

	/**
	 * The key for a property containing the project create time
	 */
	public static final String VERSIONPROP_CREATE_TIME = VERSIONPROP_KEY_PREFIX + "create.time";

	/**
	 * The key for a property containing the project create user
	 */
	public static final String VERSIONPROP_CREATE_USER = VERSIONPROP_KEY_PREFIX + "create.user";

	/**
	 * The key for a property containing the project commit time
	 */
	public static final String VERSIONPROP_COMMIT_TIME = VERSIONPROP_KEY_PREFIX + "commit.time";

	/**
	 * The key for a property containing the project commit user
	 */
	public static final String VERSIONPROP_COMMIT_USER = VERSIONPROP_KEY_PREFIX + "commit.user";

	/**
	 * The key for a property containing the version path
	 */
	public static final String VERSIONPROP_PATH = VERSIONPROP_KEY_PREFIX + "path";

	/**
	 * The key for a property containing the version metadata path
	 */
	public static final String VERSIONPROP_METADATA_PATH = VERSIONPROP_KEY_PREFIX + "metadata.path";

	/**
	 * The key for a property containing the version number
	 */
	public static final String VERSIONPROP_VERSION = VERSIONPROP_KEY_PREFIX + "version";

	/**
	 * The key for a property containing the base version path
	 */
	public static final String VERSIONPROP_BASE_VERSION = VERSIONPROP_KEY_PREFIX + "base.version";

	/*
	 * Project Versions
	 */

	/**
	 * Creates a new project with the specified name. If a project with this name already exists, it will be overwritten.
	 * 
	 * @param user
	 *            The {@link User} performing this action.
	 * @param projectName
	 *            The name of the project.
	 */
	void createProject(User user, String projectName);

	/**
	 * Deletes the specified project
	 * 
	 * @param user
	 *            The {@link User} performing this action.
	 * @param projectName
	 *            The name of the project.
	 */
	void deleteProject(User user, String projectName);

	/**
	 * Cleans a project
	 *
	 * @param user
	 *            The {@link User} performing this action.
	 * @param projectName
	 *            The name of the project.
	 */
	void cleanProject(User user, String projectName);

	/**
	 * Cleans directories that have been marked as deleted
	 */
	void cleanupDeleted();

	/**
	 * Renames the specified project
	 * 
	 * @param user
	 *            The {@link User} performing this action.
	 * @param projectName
	 *            The name of the project to rename.
	 * @param newProjectName
	 *            The new name for the project.
	 */
	void renameProject(User user, String projectName, String newProjectName);

	/**
	 * Determines if a project exists.
	 * 
	 * @param user
	 *            The user performing this action.
	 * @param projectName
	 *            The name of the project for which to check for existence.
	 * @return true if the project exists.
	 */
	boolean projectExists(User user, String projectName);

	/**
	 * Determines if a project exists.
	 * 
	 * @param fsProvider
	 *            The {@link FileSystemProvider}
	 * @param user
	 *            The user performing this action.
	 * @param projectName
	 *            The name of the project for which to check for existence.
	 * @return true if the project exists.
	 */
	boolean projectExists(FileSystemProvider fsProvider, User user, String projectName);

	/**
	 * Gets all existing versions for a project in descending order.
	 *
	 * @param user
	 *            The user performing this action.
	 * @param projectName
	 *            The name of the project for which to get the versions.
	 * @return The sorted file names in descending order
	 */
	List<String> getProjectVersions(User user, String projectName);

	/**
	 * Gets all existing versions for a project in descending order.
	 * 
	 * @param fsProvider
	 *            The {@link FileSystemProvider}
	 * @param user
	 *            The user performing this action.
	 * @param projectName
	 *            The name of the project for which to get the versions.
	 * @return The sorted file names in descending order
	 */
	List<String> getProjectVersions(FileSystemProvider fsProvider, User user, String projectName);

	/**
	 * Returns properties for the given version. Returns null if there is an error
	 * 
	 * @param user
	 *            The user making the request
	 * @param projectName
	 *            The name of the project
	 * @param version
	 *            The version (a "version*.zip" name)
	 * @return A set of properties describing the given version
	 */
	Properties getVersionProperties(User user, String projectName, String version);

	/**
	 * For internal use only. Sets properties for the given version.
	 * 
	 * @param user
	 *            The user making the request
	 * @param projectName
	 *            The name of the project
	 * @param version
	 *            The version (a "version*.zip" name)
	 * @param props
	 *            The properties
	 * @return the relative path of the project version's properties, or null if the properties could not be written
	 */
	String setVersionProperties(User user, String projectName, String version, Properties props);

	/*
	 * Metadata
	 */

	/**
	 * Returns the location of a project's metadata files.
	 *
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project.
	 * @return The real path of the metadata path.
	 */
	Path getMetadataPath(User user, String projectName);

	/**
	 * Returns the location of a project's metadata files.
	 *
	 * @param fsProvider
	 *            The {@link FileSystemProvider}
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project.
	 * @return The real path of the metadata path.
	 */
	Path getMetadataPath(FileSystemProvider fsProvider, User user, String projectName);

	/**
	 * Returns the location of a project version's metadata files, if it exists.
	 *
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project.
	 * @param version
	 *            The version of the project.
	 * @return The real path of the project's metadata, or null if there is no metadata at the given version.
	 */
	Path getVersionMetadataPath(User user, String projectName, String version);

	/*
	 * Locking
	 */

	/**
	 * Locks the project for editing.
	 *
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project.
	 * @param lockPath
	 *            The lock path
	 * @return The real path of the source directory for the project.
	 */
	String lockProject(User user, String projectName, String lockPath);

	/**
	 * Unlocks the project.
	 *
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project.
	 * @return The real path of the source directory for the project.
	 */
	String unlockProject(User user, String projectName);

	/**
	 * Discards the lock on a project.
	 *
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project.
	 */
	void discardProjectLock(User user, String projectName);

	/**
	 * Reports whether the named project is currently locked, as the query counterpart to
	 * lockProject, unlockProject and discardProjectLock. The user parameter is named u here but
	 * has the same User type and leading position as in the other locking methods. Unlike
	 * projectExists, getProjectVersions and getMetadataPath, this interface declares no
	 * FileSystemProvider overload, so callers holding a provider cannot pass it to this check.
	 */
	boolean isProjectLocked(User u, String projectName);

	/**
	 * Deletes all versions starting with the specified version identifier (e.g., instead of "1.0.0", "1.0") for the specified project.
	 *
	 * @param user
	 *            The user making the request.
	 * @param projectName
	 *            The name of the project
	 * @param versionStart
	 *            The start of the version.
	 * @return the full version deleted, if any.
	 */
	String deleteVersion(User user, String projectName, String versionStart);

	/**
	 * Peforms a heuristic, if any symlink exists in the given root path. Useful at import time.
	 *
	 * @param user
	 *            The user making the request.
	 * @param contentRoot
	 *            The content root path.
	 * @return true if a potential symlink was found.
	 */
	boolean hasPotentialLinks(User user, Path contentRoot);
}
