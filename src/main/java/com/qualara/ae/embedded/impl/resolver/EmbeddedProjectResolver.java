/*
 * Maps logical paths to physical ones for an embedded installation whose only project is public,
 * plus dot-prefixed system folders. Every resolveFor method funnels into one private resolve,
 * which checks the first path part and rejects parent references before placing the path under the
 * user's context path. Path classification compares a physical path against a root read from
 * configuration and extended by the consumer name. Versioning, locking and project lifecycle calls
 * either throw a ProjectVersioningException, return fixed answers or do nothing. The overloads
 * that take a FileSystemProvider ignore it and delegate.
 */
package com.qualara.ae.embedded.impl.resolver;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.projectversioning.exception.ProjectVersioningException;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stub implementation of a ProjectFileManipulator
 * 
 */
public class EmbeddedProjectResolver implements ProjectFileManipulator {

  /**
   * Absolute root under which each consumer has its own folder; getPathType appends the consumer
   * name to it.
   */
  private Path rootPath;
  
  public EmbeddedProjectResolver() {
    //The root path is read directly from the server config.
    rootPath = new Path(Config.getString("root.folder.path")).asAbsolute();
  }
  
  /**
   * {@inheritDoc}
   */
  public Path resolveForWrite(User user, Path logicalPath) {
    return resolve(user, logicalPath);
  }
  
  private Path resolve(User user, Path logicalPath) {
    // Absolute paths are returned as given, without the project and parent-reference checks below.
    if (logicalPath.isAbsolute()) {
      return logicalPath;
    }
    String project = logicalPath.getPart(0);
    // && binds tighter than ||, so a first part is rejected when it is neither public nor
    // dot-prefixed, or when it is exactly "..". For example public/a and .datasource/x pass, while
    // reports/a and ../x throw.
    if (!project.equals("public") && !project.startsWith(".") || project.equals("..")) {
      //Only the "public" project and system folders (starting with ".") can be resolved.
      throw new LocException(ApplicationCode.PROJECT_NOT_FOUND, new Object[] {project});
    }
    //Parent references would leave the user's context path.
    for (int i = 1; i < logicalPath.size(); i++) {
      // Index 0 was handled above, so checking starts at 1; public/../x is rejected here.
      if ("..".equals(logicalPath.getPart(i))) {
        throw new LocException(ApplicationCode.PROJECT_NOT_FOUND, new Object[] {project});
      }
    }
    // Context path first, then the logical path, so public/a with a context of /c gives
    // /c/public/a.
    return user.getContextPath().concat(logicalPath).asAbsolute();
  }

  /**
   * {@inheritDoc}
   */
  public Path resolveForRead(User user, Path logicalPath) {
    return resolve(user, logicalPath);
  }

  /**
   * {@inheritDoc}
   */
  public Path resolveForDelete(User user, Path logicalPath) {
    return resolve(user, logicalPath);
  }

  /**
   * {@inheritDoc}
   */
  public Map<String, Path> resolveFolderContent(User user, Path logicalPath) {
    Path resolve = resolve(user, logicalPath);
    //Now we read the physical folder and map what we get back to a map of logical paths and names
    FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
    // Each entry becomes a key as given and is joined onto the resolved folder for the value; the
    // LinkedHashMap keeps the order readFolder returned.
    List<Path> content = fs.readFolder(resolve);
    Map<String, Path> list = new LinkedHashMap<String, Path>(content.size());
    for (Path path : content) {
      String fileName = path.asString();
      list.put(fileName, resolve.concat(path).asAbsolute());
    }
    return list;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isDir(User user, Path logicalPath) {
    FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
    // The lookup uses the same resolved path, so the same project checks and exceptions apply.
    return fs.getMetaData(resolve(user,logicalPath)).isDir();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isLink(User user, Path logicalPath) {
    //We are not supporting links in embedded installations.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public ProjectFileResolver.PathType getPathType(User user, Path physicalPath) {
    //All our files are under the consumer root
    Path root = rootPath.appendPart(user.getConsumer().getName());
    // Both sides are made absolute so that a relative physical path can still match the root.
    if (physicalPath.asAbsolute().startsWith(root.asAbsolute())) {
      //Remove the root from it
      Path path = physicalPath.subPath(root.size());
      // With a root of /data and consumer acme, /data/acme/public/a.txt leaves public/a.txt of
      // size 2 and is PROJECT, while /data/acme/public leaves size 1 and falls through to
      // ABSOLUTE.
      if (path != null && path.size() > 0) {
        String pathAsString = path.asString();
        // Both forms are checked because the stripped path may or may not carry a leading slash.
        if (pathAsString.startsWith("/.executions") || pathAsString.startsWith(".executions")) {
          return ProjectFileResolver.PathType.TEMP;
        }
        if (pathAsString.startsWith("/.datasource") || pathAsString.startsWith(".datasource")) {
          return ProjectFileResolver.PathType.DATASOURCE;
        }
        if (path.size() >= 2) {
          return ProjectFileResolver.PathType.PROJECT;
        }
      }
    }
    // Reached for anything outside the consumer root, for the root itself, and for a single
    // top-level part that is not a system folder.
    return ProjectFileResolver.PathType.ABSOLUTE;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isMetadataPath(User user, Path logicalPath) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public Path extractRelativePath(User user, Path physicalPath) {
    // Drops as many leading parts as the context path has, so the result is only meaningful when
    // the physical path starts with the user's context path.
    return physicalPath.subPath(user.getContextPath().size());
  }

  /**
   * {@inheritDoc}
   */
  public void createProject(User user, String projectName) {
    // Project lifecycle changes are refused with an exception naming the project.
    throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_CREATE, new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public void deleteProject(User user, String projectName) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_DELETE, new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public void cleanProject(User user, String projectName) {
  }

  /**
   * {@inheritDoc}
   */
  public void cleanupDeleted() {
  }

  /**
   * {@inheritDoc}
   */
  public void renameProject(User user, String oldProjectName, String newProjectName) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_RENAME_FAILED, new Object[] {oldProjectName});
  }

  /**
   * {@inheritDoc}
   */
  public boolean projectExists(User user, String projectName) {
    // public is the only project that exists; null gives false instead of an exception.
    return projectName != null && projectName.equals("public");
  }

  /**
   * {@inheritDoc}
   */
  public List<String> getProjectVersions(User user, String projectName) {
    // No versions exist in this installation, so every version query or change throws.
    throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_ALLOWED, new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public Properties getVersionProperties(User user, String projectName, String version) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_FOUND,
            new Object[] {projectName, version});
  }

  /**
   * {@inheritDoc}
   */
  public String setVersionProperties(User user, String projectName, String version, Properties versionProperties) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_ALLOWED, new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public Path getMetadataPath(User user, String projectName) {
    // Built directly under the context path without going through resolve, so no project-name
    // check applies.
    return user.getContextPath().appendPart(projectName).appendPart(".metadata");
  }

  /**
   * {@inheritDoc}
   */
  public Path getVersionMetadataPath(User user, String projectName, String version) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_ALLOWED, new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public String lockProject(User user, String projectName, String version) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_LOCK_PROJECT_VERSION,
            new Object[] {projectName, version});
  }

  /**
   * {@inheritDoc}
   */
  public String unlockProject(User user, String projectName) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_UNLOCK_PROJECT_VERSION,
            new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public void discardProjectLock(User user, String projectName) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_NOT_LOCKED, new Object[] {projectName});
  }

  /**
   * {@inheritDoc}
   */
  public boolean isProjectLocked(User user, String projectName) {
    // Always reports locked, even though lock, unlock and discard all throw.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public String deleteVersion(User user, String projectName, String version) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_FOUND,
            new Object[] {projectName, version});
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasPotentialLinks(User user, Path logicalFolder) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isProjectPath(User user, Path physicalPath) {
    // Only a path two or more parts deep under the consumer root counts, as decided by
    // getPathType.
    return getPathType(user, physicalPath) == ProjectFileResolver.PathType.PROJECT;
  }

  /**
   * {@inheritDoc}
   */
  public Path resolveForWrite(FileSystemProvider fs, User user, Path logicalPath) {
    // The file system provider is ignored; resolution matches the user-only overload.
    return resolve(user, logicalPath);
  }

  /**
   * {@inheritDoc}
   */
  public Path getMetadataPath(FileSystemProvider fs, User user, String projectName) {
    return getMetadataPath(user, projectName);
  }

  /**
   * {@inheritDoc}
   */
  public Path resolveForRead(FileSystemProvider fs, User user, Path logicalPath) {
    return resolve(user, logicalPath);
  }

  /**
   * {@inheritDoc}
   */
  public boolean projectExists(FileSystemProvider fs, User user, String projectName) {
    return projectExists(user, projectName);
  }

  /**
   * {@inheritDoc}
   */
  public List<String> getProjectVersions(FileSystemProvider fs, User user, String projectName) {
    throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_ALLOWED, new Object[] {projectName});
  }
}
