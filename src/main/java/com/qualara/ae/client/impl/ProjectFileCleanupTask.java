/*
 * Runs one background pass of project cleanup and then removes previously deleted items. It takes
 * the changed projects and their change types from ProjectFileCleanupManager, and handles each one
 * inside a metric scope for the project's consumer. For each project it reads the version list
 * and, when versions were added, deletes old eligible versions beyond the project's keep count. It
 * then cleans the project's files if versions were deleted or the change set includes REMOVED, and
 * clears the project's changed marker. Failures are logged per project so the remaining projects
 * are still processed; all file work goes through one ProjectFileManipulator obtained at
 * construction.
 */
package com.qualara.ae.client.impl;

import com.qualara.ae.client.impl.ProjectFileCleanupManager.ProjectChangeType;
import com.qualara.ae.client.meta.ProjectInfo;
import com.qualara.ae.client.meta.ProjectVersionInfo;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.storagemetricsdef.ConsumerMetricScope;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.logging.CustomerLog;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Cleans up projects. Two different kinds of cleanup are done.  Old versions of the project are deleted
 * according to the project's settings and unneeded link data files (those no longer referenced in any versions
 * of the project) are deleted to save space.
 * 
 *
 */
public class ProjectFileCleanupTask implements Runnable {

    /** Logging instance **/
    private static final Logger log = Logger.getLogger(ProjectFileCleanupTask.class);
    
    /**
     * Looked up once from the service registry and shared by the cleanup steps of every run.
     */
    private ProjectFileManipulator manipulator;

    /**
     * Instantiates this task.
     */
    public ProjectFileCleanupTask() {
        manipulator = ServiceRegistrar.get().getService(ProjectFileManipulator.class);
    }

    
    public void run() {

        try {
            // Project cleanup runs before deleted-item cleanup, so an exception escaping it skips
            // deleted-item cleanup for this run.
            runProjectCleanup();
            runDeletedItemCleanup();
        } catch (Throwable t) {
            // Any Throwable, including errors, is logged here and not propagated out of run.
            CustomerLog.error(ApplicationCode.PROJECT_CLEANUP_EXCEPTION, t);
        }
    }

    
    private void runProjectCleanup() {

        CustomerLog.info(ApplicationCode.PROJECT_CLEANUP_STARTING);

        long start = System.currentTimeMillis();
        
        // Each key is a path whose last part is the project name and whose parent's last part is
        // the consumer name, as cleanProject splits it.
        Map<Path, EnumSet<ProjectChangeType>> currentProjectsToClean = ProjectFileCleanupManager.getChangedProjects();
        for (Map.Entry<Path, EnumSet<ProjectFileCleanupManager.ProjectChangeType>> projectEntry : currentProjectsToClean.entrySet()) {
            Path projectPath = projectEntry.getKey();
            EnumSet<ProjectFileCleanupManager.ProjectChangeType> changeTypes = projectEntry.getValue();

            // This per-project catch lets the loop go on after a failure. A failing project does
            // not reach clearChangedFile, so its changed marker stays set.
            try {
                cleanProject(projectPath, changeTypes);
            }
            catch(Throwable t) {
                LocMsg locMsg = new LocMsg(ApplicationCode.PROJECT_CLEANUP_PROJECT_EXCEPTION, new Object[] {projectPath});
                CustomerLog.error(locMsg, t);
            }
        }

        if (log.isInfoEnabled()) {
            long end = System.currentTimeMillis();
            StringBuffer msg = new StringBuffer();
            // Durations are whole seconds with the remainder dropped, so a 1999 ms run reports 1
            // second.
            msg.append("Background cleanup of old versions and unused link data took ")
               .append((end-start)/1000)
               .append(" seconds with ")
               .append(currentProjectsToClean.size())
               .append(" projects checked.");
            if (log.isEnabledFor(Level.INFO)) {
                log.info(msg.toString());
            }
        }
        
        CustomerLog.info(ApplicationCode.PROJECT_CLEANUP_DONE);
    }

    
    private void runDeletedItemCleanup() {

        CustomerLog.info(ApplicationCode.PROJECT_START_CLEANING_DELETED);

        long start = System.currentTimeMillis();
        
        manipulator.cleanupDeleted();

        if (log.isInfoEnabled()) {
            long end = System.currentTimeMillis();
            StringBuffer msg = new StringBuffer();
            msg.append("Background cleanup of previously deleted items took ")
               .append((end-start)/1000)
               .append(" seconds.");
            if (log.isEnabledFor(Level.INFO)) {
                log.info(msg.toString());
            }
        }
        CustomerLog.info(ApplicationCode.PROJECT_DONE_CLEANING_DELETED);
    }



    private void cleanProject(Path projectPath, final EnumSet<ProjectChangeType> changeTypes) {

        // For a path ending in acme/sales, projectName is "sales" and consumerName is "acme".
        String projectName = projectPath.lastPart();
        final String consumerName = projectPath.dropLast().lastPart();

        // Everything below runs with the metric scope set to this consumer.
        ConsumerMetricScope.get().doWith(new Consumer(consumerName), new ThreadScope.Scope<Void>() {
            public Void apply() {
                
                long start = System.currentTimeMillis();

                // Only the consumer in this User is taken from the path; the user name is a fixed
                // placeholder.
                User user = new User(new Consumer(consumerName), "unused_username");
                
                List<String> versions;
                try {
                    versions = manipulator.getProjectVersions(user, projectName);
                }
                catch (FileSystemException e) {
                    // The project may have been *deleted* between the time the change is picked up and the time the cleanup
                    // task starts.  If project is not found, it's not an error.
                    if (e.getLocMsg().getCode().equals(ApplicationCode.FILESYSTEM_FOLDER_NOT_FOUND.getCode())) {
                        if (log.isEnabledFor(Level.DEBUG)) {
                            log.debug("Cleanup of project " + projectPath + " bypassed because it does not exist anymore.");
                        }
                        return null;
                    }
                    throw e;
                }
                
                // The count is recorded first because pruneOldVersions removes deleted entries
                // from this same list, so a smaller size afterwards means versions were deleted.
                int originalVersionCount = versions.size();
                
                if (changeTypes.contains(ProjectChangeType.ADDED)) {
                    pruneOldVersions(user, projectName, versions);
                }

                // An ADDED-only change that deleted no version skips the file cleanup.
                if ((versions.size() < originalVersionCount) || (changeTypes.contains(ProjectChangeType.REMOVED))) {
                    manipulator.cleanProject(user, projectName);
                }
                
                // The early return for a missing project skips this line, as does any exception
                // thrown above it.
                ProjectFileCleanupManager.clearChangedFile(user, projectName);
    
                if (log.isInfoEnabled()) {
                    long end = System.currentTimeMillis();
                    StringBuffer msg = new StringBuffer();
                    msg.append("Cleaning project ")
                       .append(projectPath)
                       .append(" took ")
                       .append((end-start)/1000)
                       .append(" total seconds.");
                    if (log.isEnabledFor(Level.INFO)) {
                        log.info(msg.toString());
                    }
                }
                
                return null;
            }
        });
    }
    
    
    private void pruneOldVersions(User user, String projectName, List<String> versions) {
        
        int versionsToKeep = getVersionsToKeep(user, projectName);

        // A keep count of zero or less turns pruning off, and no version is examined.
        if (versionsToKeep <= 0) {
            if (log.isEnabledFor(Level.INFO)) {
                log.info("Project " + user.getConsumer().getName() + "/" + projectName + " has automatic version delete disabled. All versions will be kept.");
            }
            return;
        }

        if (log.isEnabledFor(Level.INFO)) {
            log.info("Checking project " + projectName + " for extra version. Project is setup to keep " + versionsToKeep + " versions.");
        }
        
        long pruneStart = System.currentTimeMillis();
        
        if (versions.size() > 0) {
            // A literal "LOCKED" first entry does not count toward the kept versions. For example,
            // keep 3 with [LOCKED, v5, v4, v3, v2] becomes keep 4, so only index 4 (v2) is a
            // candidate.
            if (versions.get(0).equals("LOCKED"))
                versionsToKeep++;
        }
        
        int versionsDeleted = 0;
        // The loop walks backwards so that remove(i) never shifts an entry that is still to be
        // visited. Ineligible versions are skipped and stay in the list, so more than
        // versionsToKeep entries can remain.
        for (int i = versions.size() - 1; i >= versionsToKeep; i--) {
            String version = versions.get(i);

            boolean canDelete = isEligibleForDelete(user, projectName, version);
            if (canDelete) {
                LocMsg locMsg = new LocMsg(ApplicationCode.PROJECT_CLEANUP_DELETE_VERSION, new Object[] {new Path(user.getConsumer().getName()).appendPart(projectName), version});
                CustomerLog.info(locMsg);
                manipulator.deleteVersion(user, projectName, version);
                // This removal changes the caller's list, which cleanProject compares with its
                // original count.
                versions.remove(i);
                versionsDeleted++;
            }
        }

        if (log.isInfoEnabled()) {
            long pruneEnd = System.currentTimeMillis();
            StringBuffer msg = new StringBuffer();
            msg.append("Pruned ")
               .append(versionsDeleted)
               .append(" versions from ")
               .append(projectName)
               .append(" in ")
               .append((pruneEnd - pruneStart)/1000)
               .append(" seconds.");
            if (log.isEnabledFor(Level.INFO)) {
                log.info(msg.toString());
            }
        }
        
    }
    

    private int getVersionsToKeep(User user, String projectName) {
        
        // The store provider is scoped to the user's consumer, so the project lookup only sees
        // that consumer's projects.
        StoreProvider storage = ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer());

        Transaction<Integer> tx = storage.getTransaction();
        final String pName = projectName;
        // The keep count is read inside a store transaction, and its result is returned directly.
        return tx.run(new TxScope<Integer>() {

            public Integer wrap(Store store) {
                ProjectsStore pStorage = store.getProjectStore();
                Project project = pStorage.getProject(pName);
                // The anonymous subclass's initializer copies the project's system attributes into
                // the inherited field, which getNumberOfVersionsToKeep reads.
                ProjectInfo projectInfo = new ProjectInfo() {
                        { 
                            systemAttributes = project.getSystemAttributes(); 
                        }
                    };
                return projectInfo.getNumberOfVersionsToKeep();
            }
        });
    }



    /**
     * Reads the version properties for the version to determine if it can be deleted.
     */
    private boolean isEligibleForDelete(User user, String projectName, String version) {
        // Eligibility is decided by ProjectVersionInfo from this version's stored properties, not
        // by its position in the list.
        Properties props = manipulator.getVersionProperties(user, projectName, version);
        ProjectVersionInfo versionInfo = new ProjectVersionInfo();
        versionInfo.setVersionProperties(props);
        return versionInfo.isEligibleForDelete();
    }

}
