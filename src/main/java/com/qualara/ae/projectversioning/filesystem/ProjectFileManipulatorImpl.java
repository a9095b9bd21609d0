/*
 * Keeps each project as a working folder under the user's context path, with a parallel versions
 * folder, and maps the logical paths of the rest of the system to physical ones. Locking writes
 * the properties file of LOCK_VERSION, and the existence of that file is the only lock state.
 * Unlocking copies the working folder into the next numbered version folder and writes its
 * properties; discarding copies the base version back. Create, delete and rename move folders
 * first and then mirror the change in the projects store, when one is registered. Deleted projects
 * wait under .deleted until cleanupDeleted removes them for all consumers.
 */
package com.qualara.ae.projectversioning.filesystem;

import com.qualara.ae.client.impl.ProjectFileCleanupManager;
import com.qualara.ae.client.impl.ProjectFileCleanupManager.ProjectChangeType;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.projectversioning.ProjectFileResolver;
import com.qualara.ae.projectversioning.exception.ProjectVersioningException;
import com.qualara.ae.security.User;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Project versioning on a file system. Layout under the user's context path
 * ({@code <root.folder.path>/<consumer>}):
 * <pre>
 *   &lt;project&gt;/...                          the project's working content (logical path project/...)
 *   .versions/&lt;project&gt;/&lt;version&gt;/...       the content committed as a version (000001, 000002, ...)
 *   .versions/&lt;project&gt;/&lt;version&gt;.properties   its version properties
 *   .versions/&lt;project&gt;/LOCKED.properties     present while the project is locked for editing
 *   .deleted/&lt;project&gt;-&lt;millis&gt;/...           deleted projects until cleanupDeleted()
 * </pre>
 * Logical paths whose first part starts with "." (.datasource, .temp, ...) resolve under the
 * context path as they are.
 */
public class ProjectFileManipulatorImpl implements ProjectFileManipulator, ProjectFileResolver {

    private static final Logger log = LogManager.getLogger(ProjectFileManipulatorImpl.class);

    /**
     * One subfolder per project under this folder holds its version folders and their properties
     * files.
     */
    static final String VERSIONS = ".versions";
    /**
     * Projects moved aside by deleteProject wait here as <name>-<millis> folders.
     */
    static final String DELETED = ".deleted";
    /**
     * A version's properties file is its version folder's name plus this suffix, which is how the
     * two are paired.
     */
    static final String PROPERTIES = ".properties";

    /**
     * Looked up in the service registry on each call rather than kept in a field.
     */
    private static FileSystemProvider fs() {
        return ServiceRegistrar.get().getService(FileSystemProvider.class);
    }

    /**
     * Every physical path of a user is built from this absolute context path.
     */
    private static Path context(User user) {
        return user.getContextPath().asAbsolute();
    }

    /**
     * The name is validated first, so a bad name throws before any file access.
     */
    private static Path projectPath(User user, String projectName) {
        checkName(projectName);
        return context(user).appendPart(projectName);
    }

    private static Path versionsPath(User user, String projectName) {
        checkName(projectName);
        return context(user).appendPart(VERSIONS).appendPart(projectName);
    }

    /** Works on the projects store of the user's consumer, when a store provider is registered. */
    private static void withProjectsStore(User user, Consumer<ProjectsStore> work) {
        // With no provider registered, the store step is skipped and only the files change.
        // Consumer in this signature is java.util.function.Consumer, not the security Consumer
        // passed to createForConsumer.
        StoreProvider stores = ServiceRegistrar.get().getServiceOrNull(StoreProvider.class);
        if (stores != null) {
            // The work runs inside one transaction; the scope returns null because no result is
            // needed.
            stores.createForConsumer(user.getConsumer()).getTransaction().run(store -> {
                work.accept(store.getProjectStore());
                return null;
            });
        }
    }

    private static void checkName(String projectName) {
        // Rejecting '/' and a leading '.' keeps a project name to one path part that cannot clash
        // with .versions, .deleted or other dot folders; "a/b" and ".versions" both throw.
        if (projectName == null || projectName.isEmpty() || projectName.contains("/") || projectName.startsWith(".")) {
            throw new LocException(ApplicationCode.PROJECT_NOT_FOUND, projectName);
        }
    }

    /*
     * Resolution
     */

    private Path resolve(FileSystemProvider fs, User user, Path logicalPath) {
        // Absolute paths are taken as already physical and pass through unchecked.
        if (logicalPath.isAbsolute()) {
            return logicalPath;
        }
        // An empty path gives an empty first part, which fails the project check below and throws
        // PROJECT_NOT_FOUND.
        String first = logicalPath.size() == 0 ? "" : logicalPath.getPart(0);
        // Any '..' part is refused, so a logical path cannot climb out of the context path.
        for (int i = 0; i < logicalPath.size(); i++) {
            if ("..".equals(logicalPath.getPart(i))) {
                throw new LocException(ApplicationCode.PROJECT_NOT_FOUND, first);
            }
        }
        // Dot-led first parts such as .temp or .datasource need no project; any other first part
        // must be an existing project folder, so "sales/x.csv" needs the folder sales.
        if (!first.startsWith(".") && !projectExists(fs, user, first)) {
            throw new LocException(ApplicationCode.PROJECT_NOT_FOUND, first);
        }
        return context(user).concat(new Path(logicalPath.asString()));
    }

    @Override
    public Path resolveForRead(User user, Path logicalPath) {
        // Read, write and delete all resolve the same way in this layout, because working content
        // is edited in place.
        return resolve(fs(), user, logicalPath);
    }

    @Override
    public Path resolveForWrite(User user, Path logicalPath) {
        return resolve(fs(), user, logicalPath);
    }

    @Override
    public Path resolveForDelete(User user, Path logicalPath) {
        return resolve(fs(), user, logicalPath);
    }

    @Override
    public Path resolveForRead(FileSystemProvider fs, User user, Path logicalPath) {
        return resolve(fs, user, logicalPath);
    }

    @Override
    public Path resolveForWrite(FileSystemProvider fs, User user, Path logicalPath) {
        return resolve(fs, user, logicalPath);
    }

    @Override
    public Map<String, Path> resolveFolderContent(User user, Path logicalPath) {
        // Keys are entry names in the order readFolder gives them, which the LinkedHashMap keeps;
        // values are physical paths.
        Path folder = resolveForRead(user, logicalPath);
        Map<String, Path> content = new LinkedHashMap<String, Path>();
        for (Path name : fs().readFolder(folder)) {
            content.put(name.asString(), folder.concat(name));
        }
        return content;
    }

    @Override
    public boolean isDir(User user, Path logicalPath) {
        return fs().getMetaData(resolveForRead(user, logicalPath)).isDir();
    }

    /** This layout keeps real copies, never links. */
    @Override
    public boolean isLink(User user, Path logicalPath) {
        return false;
    }

    @Override
    public boolean hasPotentialLinks(User user, Path contentRoot) {
        return false;
    }

    @Override
    public boolean isMetadataPath(User user, Path logicalPath) {
        // Matches the logical form that getMetadataPath returns,
        // project/CUSTOM_METADATA_FOLDER/..., where the first part is the project.
        return logicalPath.size() >= 2 && CUSTOM_METADATA_FOLDER.equals(logicalPath.getPart(1));
    }

    @Override
    public PathType getPathType(User user, Path physicalPath) {
        Path ctx = context(user);
        Path path = physicalPath.asAbsolute();
        // Only paths strictly below the context path are classified by their first part; .versions
        // or .deleted paths fall through to ABSOLUTE, like paths outside the context.
        if (path.startsWith(ctx) && path.size() > ctx.size()) {
            String first = path.getPart(ctx.size());
            if (first.equals(".temp") || first.startsWith(".executions")) {
                return PathType.TEMP;
            }
            if (first.equals(".datasource")) {
                return PathType.DATASOURCE;
            }
            if (!first.startsWith(".")) {
                return PathType.PROJECT;
            }
        }
        return PathType.ABSOLUTE;
    }

    @Override
    public boolean isProjectPath(User user, Path physicalPath) {
        return getPathType(user, physicalPath) == PathType.PROJECT;
    }

    @Override
    public Path extractRelativePath(User user, Path physicalPath) {
        // Expects a path under the context path and simply drops as many leading parts as the
        // context has: /r/c1/sales/a.csv with context /r/c1 gives sales/a.csv.
        return physicalPath.asAbsolute().subPath(context(user).size());
    }

    /*
     * Projects
     */

    @Override
    public void createProject(User user, String projectName) {
        FileSystemProvider fs = fs();
        Path p = projectPath(user, projectName);
        // An existing folder or file of that name blocks creation.
        if (fs.exists(p)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_CREATE, projectName);
        }
        try {
            // The working folder and the versions folder are created together, so later version
            // calls find both.
            fs.createFolder(p, true);
            fs.createFolder(versionsPath(user, projectName), true);
        } catch (FileSystemException e) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_CREATE, e, projectName);
        }
        // The store record is written only after both folders exist; the creating user becomes the
        // owning principal.
        withProjectsStore(user, projects -> projects.createProject(new Project(projectName), user.getName()));
    }

    /**
     * Moves the project and its versions aside and takes it out of the projects store; the
     * project cleanup is told first (its marker goes with the project), and cleanupDeleted()
     * removes them.
     */
    @Override
    public void deleteProject(User user, String projectName) {
        FileSystemProvider fs = fs();
        Path p = projectPath(user, projectName);
        if (!fs.exists(p)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_DELETE, projectName);
        }
        // The cleanup manager is told before the move, while the project's files are still at
        // their working path.
        ProjectFileCleanupManager.projectChanged(user, projectName, ProjectChangeType.REMOVED);
        // The millisecond suffix lets the same name be deleted more than once before
        // cleanupDeleted runs.
        Path target = context(user).appendPart(DELETED).appendPart(projectName + "-" + System.currentTimeMillis());
        try {
            // Content and versions go into separate subfolders of one .deleted entry; a project
            // without a versions folder moves only its content.
            fs.move(p, target.appendPart("content"), false);
            if (fs.exists(versionsPath(user, projectName))) {
                fs.move(versionsPath(user, projectName), target.appendPart(VERSIONS), false);
            }
        } catch (FileSystemException e) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_DELETE, e, projectName);
        }
        // The store record is removed only after both moves succeeded.
        withProjectsStore(user, projects -> projects.deleteProject(projectName));
    }

    /** Removes version entries that lost their content or their properties. */
    @Override
    public void cleanProject(User user, String projectName) {
        FileSystemProvider fs = fs();
        Path vp = versionsPath(user, projectName);
        if (!fs.exists(vp)) {
            return;
        }
        // Names are read once, so each orphan decision uses the folder as it was at the start, not
        // after earlier deletes.
        List<Path> entries = fs.readFolder(vp);
        List<String> names = new ArrayList<String>();
        for (Path e : entries) {
            names.add(e.asString());
        }
        for (String name : names) {
            boolean props = name.endsWith(PROPERTIES);
            // Each entry maps to its version name (000003.properties to 000003), so folders and
            // properties files are checked against each other.
            String version = props ? name.substring(0, name.length() - PROPERTIES.length()) : name;
            // The lock's properties file has no version folder and is always kept.
            if (LOCK_VERSION.equals(version)) {
                continue;
            }
            // With entries 000001, 000001.properties and 000002, only 000002 lacks its partner and
            // is deleted.
            boolean orphan = props ? !names.contains(version) : !names.contains(version + PROPERTIES);
            if (orphan) {
                if (log.isEnabled(Level.INFO)) {
                    log.info("Removing incomplete version entry " + vp.appendPart(name));
                }
                fs.delete(vp.appendPart(name));
            }
        }
    }

    /** Deletes every project moved aside by deleteProject, for all consumers. */
    @Override
    public void cleanupDeleted() {
        FileSystemProvider fs = fs();
        // Every entry under the root folder is treated as a consumer folder.
        Path root = new Path(Config.getString("root.folder.path")).asAbsolute();
        if (!fs.exists(root)) {
            return;
        }
        for (Path consumer : fs.readFolder(root)) {
            Path deleted = root.concat(consumer).appendPart(DELETED);
            if (fs.exists(deleted)) {
                for (Path item : fs.readFolder(deleted)) {
                    // delete returns the paths it could not remove; these are logged and the loop
                    // goes on to the next item.
                    List<Path> left = fs.delete(deleted.concat(item));
                    if (!left.isEmpty() && log.isEnabled(Level.WARN)) {
                        log.warn("Could not delete " + left);
                    }
                }
            }
        }
    }

    @Override
    public void renameProject(User user, String projectName, String newProjectName) {
        FileSystemProvider fs = fs();
        Path from = projectPath(user, projectName);
        // projectPath validates the new name too, so an invalid new name throws PROJECT_NOT_FOUND
        // rather than PROJECT_RENAME_FAILED.
        Path to = projectPath(user, newProjectName);
        // A locked project is refused; otherwise its lock file would move along with the versions
        // folder.
        if (!fs.exists(from) || fs.exists(to) || isProjectLocked(user, projectName)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_RENAME_FAILED, projectName, newProjectName);
        }
        try {
            fs.move(from, to, false);
            if (fs.exists(versionsPath(user, projectName))) {
                fs.move(versionsPath(user, projectName), versionsPath(user, newProjectName), false);
            }
        } catch (FileSystemException e) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_RENAME_FAILED, e, projectName, newProjectName);
        }
        // The store has no rename, so the old record's system attributes are copied into a new
        // record, the old one is deleted and the new one is created with the renaming user as
        // owner. An unknown old record gives a new record without attributes.
        withProjectsStore(user, projects -> {
            Project old = projects.getProject(projectName);
            Project renamed = new Project(newProjectName);
            if (old != null) {
                renamed.getSystemAttributes().putAll(old.getSystemAttributes());
            }
            projects.deleteProject(projectName);
            projects.createProject(renamed, user.getName());
        });
    }

    @Override
    public boolean projectExists(User user, String projectName) {
        return projectExists(fs(), user, projectName);
    }

    @Override
    public boolean projectExists(FileSystemProvider fs, User user, String projectName) {
        // Applies the same rules as checkName but answers false instead of throwing, and must run
        // before projectPath, which would throw.
        if (projectName == null || projectName.isEmpty() || projectName.contains("/") || projectName.startsWith(".")) {
            return false;
        }
        Path p = projectPath(user, projectName);
        // A plain file with the project's name does not count as a project.
        return fs.exists(p) && fs.getMetaData(p).isDir();
    }

    /*
     * Versions
     */

    @Override
    public List<String> getProjectVersions(User user, String projectName) {
        return getProjectVersions(fs(), user, projectName);
    }

    /** Newest first, with LOCKED in front while the project is locked. */
    @Override
    public List<String> getProjectVersions(FileSystemProvider fs, User user, String projectName) {
        // A missing project throws FileSystemException, unlike the ProjectVersioningException
        // thrown by the other methods.
        if (!fs.exists(projectPath(user, projectName))) {
            throw new FileSystemException(ApplicationCode.FILESYSTEM_FOLDER_NOT_FOUND, projectName);
        }
        List<String> versions = new ArrayList<String>();
        Path vp = versionsPath(user, projectName);
        boolean locked = false;
        if (fs.exists(vp)) {
            for (Path e : fs.readFolder(vp)) {
                String name = e.asString();
                if (name.equals(LOCK_VERSION + PROPERTIES)) {
                    locked = true;
                } else if (fs.getMetaData(vp.concat(e)).isDir()) {
                    versions.add(name);
                }
            }
        }
        // unlockProject pads names to six digits, so reverse string order is newest first: 000010
        // comes before 000009.
        Collections.sort(versions, Collections.<String>reverseOrder());
        if (locked) {
            // Putting the lock entry first lets unlockProject read the newest real version at
            // index 1.
            versions.add(0, LOCK_VERSION);
        }
        return versions;
    }

    private Path propertiesPath(User user, String projectName, String version) {
        // Version names get the same one-part checks as project names, so a version cannot point
        // outside the versions folder.
        if (version == null || version.isEmpty() || version.contains("/") || version.startsWith(".")) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_FOUND, version);
        }
        return versionsPath(user, projectName).appendPart(version + PROPERTIES);
    }

    @Override
    public Properties getVersionProperties(User user, String projectName, String version) {
        FileSystemProvider fs = fs();
        Path p = propertiesPath(user, projectName, version);
        if (!fs.exists(p)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_FOUND, version);
        }
        Properties props = new Properties();
        java.io.InputStream in = fs.readFile(p);
        try {
            props.load(in);
        } catch (java.io.IOException e) {
            // A read failure is reported as a missing version.
            throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_FOUND, e, version);
        } finally {
            IOUtils.close(in);
        }
        return props;
    }

    @Override
    public String setVersionProperties(User user, String projectName, String version, Properties props) {
        // An invalid version name throws here, outside the try; only failures while writing turn
        // into a logged null.
        Path p = propertiesPath(user, projectName, version);
        OutputStream out = null;
        try {
            out = fs().createFile(p, true);
            props.store(out, null);
            // Returns the path relative to the context, such as .versions/sales/000001.properties;
            // callers treat null as failure.
            return p.subPath(context(user).size()).asString();
        } catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot write version properties " + p, e);
            }
            return null;
        } finally {
            IOUtils.close(out);
        }
    }

    /*
     * Metadata
     */

    @Override
    public Path getMetadataPath(User user, String projectName) {
        checkName(projectName);
        // Returns a logical path that resolve later maps under the context path; no file is
        // checked.
        return new Path(projectName).appendPart(CUSTOM_METADATA_FOLDER);
    }

    @Override
    public Path getMetadataPath(FileSystemProvider fsProvider, User user, String projectName) {
        return getMetadataPath(user, projectName);
    }

    @Override
    public Path getVersionMetadataPath(User user, String projectName, String version) {
        // Called only to validate the version name, and its path is discarded; unlike
        // getMetadataPath, the result here is a physical path.
        propertiesPath(user, projectName, version);
        return versionsPath(user, projectName).appendPart(version).appendPart(CUSTOM_METADATA_FOLDER);
    }

    /*
     * Locking
     */

    /**
     * Locks the project for editing; lockPath, when given, names the version whose content the
     * working content is reset to. Returns the working folder.
     */
    @Override
    public String lockProject(User user, String projectName, String lockPath) {
        FileSystemProvider fs = fs();
        Path p = projectPath(user, projectName);
        // A second lock on a locked project is refused.
        if (!fs.exists(p) || isProjectLocked(user, projectName)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_LOCK_PROJECT_VERSION, projectName);
        }
        // Read while the project is unlocked, so the list holds only real versions, newest first.
        List<String> versions = getProjectVersions(fs, user, projectName);
        // The base is the requested version, else the newest version, else empty for a project
        // with no versions yet.
        String base = lockPath != null ? lockPath : (versions.isEmpty() ? "" : versions.get(0));
        if (lockPath != null) {
            if (!versions.contains(lockPath)) {
                throw new ProjectVersioningException(ApplicationCode.PROJECT_VERSION_NOT_FOUND, lockPath);
            }
            // The working folder is cleared and refilled from the chosen version before the lock
            // file is written.
            replaceContent(fs, versionsPath(user, projectName).appendPart(lockPath), p);
        }
        Properties lock = new Properties();
        lock.setProperty(VERSIONPROP_BASE_VERSION, base);
        lock.setProperty(VERSIONPROP_CREATE_USER, user.getName());
        lock.setProperty(VERSIONPROP_CREATE_TIME, Long.toString(System.currentTimeMillis()));
        lock.setProperty(VERSIONPROP_PATH, p.asString());
        // A null result means the lock file was not written, so the project is not locked.
        if (setVersionProperties(user, projectName, LOCK_VERSION, lock) == null) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_LOCK_PROJECT_VERSION, projectName);
        }
        return p.asString();
    }

    /**
     * Commits the working content as a new version and ends the lock; the project cleanup is told
     * of the new version. Returns the working folder.
     */
    @Override
    public String unlockProject(User user, String projectName) {
        FileSystemProvider fs = fs();
        if (!isProjectLocked(user, projectName)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_UNLOCK_PROJECT_VERSION, projectName);
        }
        Properties lock = getVersionProperties(user, projectName, LOCK_VERSION);
        Path p = projectPath(user, projectName);
        List<String> versions = getProjectVersions(fs, user, projectName);
        // Index 0 is the lock entry and index 1 the newest version: [LOCK_VERSION, 000002, 000001]
        // gives 2 and the new name 000003, while [LOCK_VERSION] alone gives 000001.
        int last = versions.size() > 1 ? Integer.parseInt(versions.get(1)) : 0;
        String version = String.format("%06d", last + 1);
        Path vp = versionsPath(user, projectName).appendPart(version);
        try {
            // The whole working folder is copied, so each version is a full snapshot.
            copy(fs, p, vp);
        } catch (RuntimeException e) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_UNLOCK_PROJECT_VERSION, e, projectName);
        }
        Properties props = new Properties();
        // The new properties keep the lock's entries (base version, lock user and time) and add
        // the commit entries; the path entry is overwritten with the version folder.
        props.putAll(lock);
        props.setProperty(VERSIONPROP_VERSION, version);
        props.setProperty(VERSIONPROP_COMMIT_USER, user.getName());
        props.setProperty(VERSIONPROP_COMMIT_TIME, Long.toString(System.currentTimeMillis()));
        props.setProperty(VERSIONPROP_PATH, vp.asString());
        props.setProperty(VERSIONPROP_METADATA_PATH, vp.appendPart(CUSTOM_METADATA_FOLDER).asString());
        if (setVersionProperties(user, projectName, version, props) == null) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_CANNOT_UNLOCK_PROJECT_VERSION, projectName);
        }
        // The lock ends only after the version's properties were written; if that write fails, the
        // project stays locked and the copied folder has no properties, which cleanProject removes
        // as an orphan.
        fs.delete(propertiesPath(user, projectName, LOCK_VERSION));
        ProjectFileCleanupManager.projectChanged(user, projectName, ProjectChangeType.ADDED);
        return p.asString();
    }

    /** Ends the lock and puts back the content of the version the lock started from. */
    @Override
    public void discardProjectLock(User user, String projectName) {
        FileSystemProvider fs = fs();
        if (!isProjectLocked(user, projectName)) {
            throw new ProjectVersioningException(ApplicationCode.PROJECT_NOT_LOCKED, projectName);
        }
        // A missing base reads as empty, which means the project had no version when it was
        // locked.
        String base = getVersionProperties(user, projectName, LOCK_VERSION).getProperty(VERSIONPROP_BASE_VERSION, "");
        Path vp = versionsPath(user, projectName).appendPart(base);
        // With no base version, or one deleted since the lock, the edited working content stays
        // and only the lock is removed.
        if (!base.isEmpty() && fs.exists(vp)) {
            replaceContent(fs, vp, projectPath(user, projectName));
        }
        fs.delete(propertiesPath(user, projectName, LOCK_VERSION));
    }

    @Override
    public boolean isProjectLocked(User u, String projectName) {
        return fs().exists(propertiesPath(u, projectName, LOCK_VERSION));
    }

    /** Deletes every version whose name starts with versionStart; the last one deleted, or null. */
    @Override
    public String deleteVersion(User user, String projectName, String versionStart) {
        FileSystemProvider fs = fs();
        String deleted = null;
        for (String version : getProjectVersions(fs, user, projectName)) {
            // The lock entry is never deleted here; an empty versionStart matches every version,
            // and "00001" matches 000010 to 000019.
            if (LOCK_VERSION.equals(version) || !version.startsWith(versionStart)) {
                continue;
            }
            Path vp = versionsPath(user, projectName).appendPart(version);
            fs.delete(vp);
            Path pp = propertiesPath(user, projectName, version);
            if (fs.exists(pp)) {
                fs.delete(pp);
            }
            // The list is newest first, so the name returned is the oldest version matched.
            deleted = version;
        }
        return deleted;
    }

    /*
     * Copying
     */

    private static void replaceContent(FileSystemProvider fs, Path from, Path to) {
        // Only the entries are deleted, so the target folder itself stays.
        for (Path e : fs.readFolder(to)) {
            fs.delete(to.concat(e));
        }
        copy(fs, from, to);
    }

    private static void copy(FileSystemProvider fs, Path from, Path to) {
        // Recurses through folders, creating each target folder before copying its entries; files
        // are copied from a read stream.
        if (fs.getMetaData(from).isDir()) {
            fs.createFolder(to, true);
            for (Path e : fs.readFolder(from)) {
                copy(fs, from.concat(e), to.concat(e));
            }
        } else {
            fs.createFile(fs.readFile(from), to, true);
        }
    }
}
