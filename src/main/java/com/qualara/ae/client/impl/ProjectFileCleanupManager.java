package com.qualara.ae.client.impl;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.projectversioning.exception.ProjectVersioningException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.security.UserScope;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class that manages cleaning up old files associated with a project when a user modifies a project.
 * When a user adds a node to a project or deletes a file this class adds a file to the project that 
 * indicates it has changed and schedules a thread to run periodically to do file cleanup.
 *
 */
public class ProjectFileCleanupManager {

	// Used for tests
	private static boolean useThread = true;
	
	/**
	 * This is set once the startup scan has picked up marker files left on disk. After that, only
	 * the in-memory map is used.
	 */
	private static boolean firstPassDone = false;
	
	private final static Logger log = Logger.getLogger(ProjectFileCleanupManager.class);

	// This is the name of a file that gets written to .metadata dir of a consumer/project path
	private static final String CHANGED_FILENAME = ".changed";
	
	// Used for scheduling
	private static ScheduledExecutorService executor;
	
	/**
	 * ADDED and REMOVED may both be pending for the same project.
	 */
	public static enum ProjectChangeType {
		
		// X - To be added to project X history 
		// Y - Files associated with X that are no longer used
		ADDED,
	
		// History of X should be reduced to Y - Files associated with X that are no longer used
		REMOVED
		
	};
	
	// Tracking for pending changed projects, keyed by consumerName/projectName.
	// We are trying to cut down on checking and processing before releasing primary thread.
	private static LinkedHashMap<Path, EnumSet<ProjectChangeType>> changedProjectPaths = new LinkedHashMap<Path, EnumSet<ProjectChangeType>>();

	
	private static FileSystemProvider fs;
	private static ProjectFileManipulator manipulator;
	
	public static final String CLEANUP_USER = "cleanup";
	
	/**
	 * Test method to disable starting cleanup thread
	 */
	public static void disableThreadForTest() {
		useThread = false;
	}
	
	/**
	 * This method does the following:
	 * 1) Adds the project name to a list of changed projects.
	 * 2) Add a changed file to the project in .metadata dir if one doesn't already exist
	 * 3) Make sure thread is running to potentially be able to be cleaned up
	 * 
	 * @param user
	 * @param projectName
	 * @param changeType
	 */
	public static synchronized void projectChanged(User user, String projectName, ProjectChangeType changeType) { 
		
		// Providers are looked up lazily, on the first use of any entry point.
		initProviders();
		
		// We only want to create the file the first time a project is added to the list
		boolean wasNew = addChangedProject(user, projectName, changeType);
		
		// A map entry means the marker file was already written for this pending change, so only
		// the first change per project writes it.
		if (wasNew) {
			Path changeFilePath = buildChangedFilePath(user, projectName);
			createFile(changeFilePath);
		}
		
		// Make sure thread get scheduled
		ensureCleanupThread();
	}
	
	/**
	 * Stops the cleanup thread and forgets the providers, so that the next start of the server
	 * scans again and schedules the thread with its own settings.
	 */
	public static synchronized void stopCleanupThread() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		fs = null;
		manipulator = null;
		firstPassDone = false;
	}
	
	/**
	 * Called when files have been deleted from container table, which can effect any or all projects. We need
	 * to make sure schedule proceeds
	 */
	public static synchronized void deletedFilesChanged() {
		
		initProviders();
		
		// Make sure thread get scheduled
		ensureCleanupThread();
	}

	/**
	 * Returns projects that have changed. This method and the projectChanged method are the entry points for
	 * this class. 
	 * 
	 * @return Map of Path-to-ProjectChangeType. Path is of the form consumerName/projectName
	 */
	protected static synchronized Map<Path, EnumSet<ProjectChangeType>> getChangedProjects() {
		
		initProviders();
		
		// The first call also collects projects that changed before start-up, found through their
		// marker files.
		if (!firstPassDone) {
			
			scanForChangedProjects();
			firstPassDone = true;
		}
		
		// The caller takes ownership of the returned map. Later changes go into a fresh one.
		return resetChangedProjects();
	}
	
	/**
	 * Clears change file marker for the given project
	 * 
	 * @param user
	 * @param projectName
	 */
	protected static synchronized void clearChangedFile(User user, String projectName) {
		
		// We don't remove file for project if already in current list.  Normal process should
		// have it.
		Path projectPath = new Path(user.getConsumer().getName()).appendPart(projectName);
		
		// A pending entry means a newer change arrived after the caller's snapshot, so its marker
		// must stay for the next run.
		if (changedProjectPaths.containsKey(projectPath)) {
			return;
		}
		
		Path filePath = buildChangedFilePath(user, projectName);
		deleteFile(filePath);
	}
	
	// Returns true if a new entry was created
	private static synchronized boolean addChangedProject(User user, String projectName, ProjectChangeType changeType) {
		
		Path projectId = new Path(user.getConsumer().getName()).appendPart(projectName);
		EnumSet<ProjectChangeType> currentChanges = changedProjectPaths.get(projectId);
		
		boolean wasNew = false;
		
		if (currentChanges == null) {
			currentChanges = EnumSet.noneOf(ProjectChangeType.class);
			changedProjectPaths.put(projectId, currentChanges);
			wasNew = true;
		}
		
		// EnumSet merges repeated change types, so a key holds at most ADDED and REMOVED.
		currentChanges.add(changeType);
		
		return wasNew;
	}
	
	private static synchronized LinkedHashMap<Path, EnumSet<ProjectChangeType>> resetChangedProjects() {
		// Swapping under the lock hands over every entry added so far without copying, and
		// insertion order is kept.
		LinkedHashMap<Path, EnumSet<ProjectChangeType>> currentProjectsToClean = changedProjectPaths;
		changedProjectPaths = new LinkedHashMap<Path, EnumSet<ProjectChangeType>>();
		return currentProjectsToClean;
	}	
	
	private static void initProviders() {
		
		if (fs == null) {
			
			fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class); 
		}
		
		if (manipulator == null) {
			
			manipulator = (ProjectFileManipulator) ServiceRegistrar.get().getService(ProjectFileManipulator.class);
		}
	}
	
	private static void scanForChangedProjects() {
		
		long start = System.currentTimeMillis();
		int totalProjects = 0;
		
		Collection<Consumer> consumers = getConsumers();
		for (Consumer consumer : consumers) {
		

			User user = createUser(consumer.getName());
			
			Collection<Project> projects = getProjects(consumer);
			for (Project project : projects) {
				
				boolean wasChanged = projectChangeFileExists(user, project.getName());
				
				if (wasChanged) {

					// Put in both to make sure we check additions for nodes and removals
					addChangedProject(user, project.getName(), ProjectChangeType.ADDED);
					// The marker file does not record which kind of change happened, so both kinds
					// are queued.
					addChangedProject(user, project.getName(), ProjectChangeType.REMOVED);

					if (log.isEnabledFor(Level.INFO)) {
						log.info("Cleanup detected that " + consumer.getName() + "/" + project.getName() + " has changed.");
					}

				}
			}
			totalProjects = totalProjects + projects.size();
		}
		
		
		if (log.isInfoEnabled()) {
			long end = System.currentTimeMillis();
			
			StringBuffer msg = new StringBuffer();
			
			msg.append("Scanning for changed projects in ").append(consumers.size()).append(" consumers with ");
			msg.append(totalProjects).append(" total projects took ");
			// Integer division drops the fraction, e.g. 2500 ms is logged as 2 seconds.
			msg.append((end-start)/1000).append(" seconds.");
			
			if (log.isEnabledFor(Level.INFO)) {
				log.info(msg.toString());
			}
		}
	}

	private static Collection<Consumer> getConsumers() {
		
		String consumerName = "ibm"; // Normal consumer.  Cleanup will only run as 'ibm/cleanup'
		
		StoreProvider storage = ((StoreProvider) ServiceRegistrar.get().getService(StoreProvider.class))
				.createForConsumer(new Consumer(consumerName));
		// Consumers are listed through a store opened for the fixed consumer named above.
		Transaction<Collection<Consumer>> tx = storage.getTransaction();
		
		return tx.run(new TxScope<Collection<Consumer>>() {

			@Override
			public Collection<Consumer> wrap(Store store) {
				ConsumersStore pStorage = 
						store.getConsumersStore();

				Collection<Consumer> consumers  = pStorage.getConsumers();
				
				return consumers;
			}
		});
	}
	
	private static Collection<Project> getProjects(Consumer consumer) {
		
		StoreProvider storage = ((StoreProvider) ServiceRegistrar.get().getService(StoreProvider.class))
				.createForConsumer(consumer);
		
		Transaction<Collection<Project>> tx = storage.getTransaction();
		
		return tx.run(new TxScope<Collection<Project>>() {

			@Override
			public Collection<Project> wrap(Store store) {
				ProjectsStore pStorage = 
						store.getProjectStore();
				
				Collection<Project> projects  = pStorage.getProjects();
				
				return projects;
			}
		});
	}
	
	private static boolean projectChangeFileExists(User user, String projectName) {

		boolean wasChanged = false;
		
		try {

			Path changeFilePath = buildChangedFilePath(user, projectName);
			wasChanged = fs.exists(changeFilePath);

		} catch (ProjectVersioningException e) {

			// Edge case where consumer, project exist in database but not on file system.

			ApplicationCode code = ApplicationCode.fromCode(e.getLocMsg().getCode());
			// A project that is in the database but has no files on disk is reported as unchanged.
			// Other versioning errors propagate.
			if (code == ApplicationCode.PROJECT_NOT_FOUND) {

				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Cleanup detected project " + user.getConsumer().getName() + "/" + projectName + " exists in the database but not file system. The project will be ignored.");
				}

			} else {

				throw e;
			}
		}
		
		return wasChanged;
	}
	
	private static Path buildChangedFilePath(User user, String projectName) {
		
		Path metadataPath = manipulator.getMetadataPath(user, projectName);
		Path changeFilePath = metadataPath.appendPart(CHANGED_FILENAME);
		// The marker path is resolved for write, so the existence check, creation and deletion all
		// use the same resolved location.
		Path actualFilePath = manipulator.resolveForWrite(user, changeFilePath);
		
		return actualFilePath;
	}
	
	private static void ensureCleanupThread() {
		
		// The executor is created once. Later calls return without doing anything, and with
		// useThread false nothing is scheduled.
		if (useThread && executor == null) {
			
			long delay = Config.getInt("cleanup.delay", 20);
			// The delay is in minutes with a default of 20. It is clamped to at least 1 because
			// scheduleWithFixedDelay rejects a delay that is not positive.
			delay = Math.max(1, delay);
			long initialDelay = delay; // First run waits one full delay
			
			if (log.isEnabledFor(Level.INFO)) {
				log.info("Scheduling cleanup thread to run in " + initialDelay + " minutes and repeat every " + delay + " minutes.");
			}

			ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "Projects cleanup");
					// A daemon thread does not keep the JVM alive, and the minimum priority favors
					// other threads.
					thread.setDaemon(true);
					thread.setPriority(Thread.MIN_PRIORITY);
					
					return thread;
				}
			});

			// Schedule the cleanup task as the cleanup user
			User user = new User(new Consumer("ibm"), CLEANUP_USER);  // Use normal ibm consumer, but different user name so we know it
			{
			final ScheduledExecutorService executorFin = ex;
			final long initDelayFin = initialDelay;  // Has to be final to pass in
			final long delayFin = delay;
			// Scheduling happens while the cleanup user is the scope user.
			UserScope.get().doWith(user, new ThreadScope.Scope<Void>() {

				@Override
				public Void apply() {
					
					executorFin.scheduleWithFixedDelay(new ProjectFileCleanupTask(), initDelayFin, delayFin, TimeUnit.MINUTES);
					
					return null;
				}
			});
			}
			
			// This is assigned only after scheduling succeeds, so an exception above leaves
			// executor null and a later call tries again.
			executor = ex;
		}
	}
	
	private static void createFile(Path filePath) {
		
		try {

			fs.createFile(new ByteArrayInputStream(new byte[0]), filePath, true);

		} catch (FileSystemException e) {

			// A failed create is tolerated when the file exists anyway, e.g. when it was created
			// concurrently.
			if (!fs.exists(filePath)) {
				throw e;
			}

			// File already exists, so ignore
			if (log.isEnabledFor(Level.INFO)) {
				log.info("Could not write file but file already exists, so we will ignore error: " + filePath);
			}
		}
	}
	
	private static void deleteFile(Path filePath) {
		
		try {

			// Paths that could not be deleted are only logged, and the marker stays on disk.
			List<Path> notDeleted = fs.delete(filePath);

			if (notDeleted.size() > 0) {
				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Cleanup was not able to delete a file. File will be ignored: " + filePath);
				}
			}

		} catch (FileSystemException e) {

			// A missing file counts as already deleted. Any other filesystem error propagates.
			if (e.getError().getCode().equals(ApplicationCode.FILESYSTEM_OBJECT_NOT_FOUND.getCode())) {

				// File already gone, which is ok
				if (log.isEnabledFor(Level.INFO)) {
					log.info("File not found during cleanup. File will be ignored: " + filePath);
				}

			} else {

				throw e;
			}
		}
	}
	
	// Dummy user required for some methods
	private static User createUser(String consumerName) {
		
		// Only the consumer varies between callers. The user name is a fixed placeholder.
		User user = new User(new Consumer(consumerName), "unused_username");
		return user;
	}
}
