package com.qualara.ae.client.impl;

import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.TxScope;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.File;

/**
 * Class provides utility methods for local client
 *
 */
public class LocalClientUtils {

	
	/**
	 *  Returns Project object for passed consumer and project name
	 * @param consumer
	 * @param project  name
	 * @return Project
	 */
	public static Project getProject(Consumer consumer, String project) {
		// A new store provider is created on each call for the given consumer, so the lookup only
		// sees that consumer's projects.
		StoreProvider storage = ((StoreProvider) ServiceRegistrar.get().getService(StoreProvider.class))
				.createForConsumer(consumer);
		Transaction<Project> tx = storage.getTransaction();
		
		return tx.run(new TxScope<Project>() {
			
			@Override
			public Project wrap(Store storage) {
				ProjectsStore projectStore = storage.getProjectStore();
				
				return projectStore.getProject(project);
			}
		});
	}
	
	/**
	 * Checks if project exists or not
	 * @param consumer
	 * @param project name
	 * @return true - if project exists
	 */
	public static boolean projectExists(Consumer consumer, String project) {
		
		// A null from getProject counts as absent. No lock or file check is made.
		return getProject(consumer, project)!=null;
	}
	
	/**
	 * Checks if project lock file exists for a user
	 * @param user
	 * @param projectName
	 * @return true - if lock file exists
	 */
	public static boolean projectLocked(User user, String projectName) {

		ProjectFileManipulator projectFileManipulator = ServiceRegistrar.get().getService(ProjectFileManipulator.class);
		
		return projectFileManipulator.isProjectLocked(user, projectName);
	}

	/**
	 * Creates temporary container Path
	 * @return temporary container Path
	 */
	public static Path makeTempContainerPath() {
		
		Path folder = ServiceRegistrar.get().getService(PathService.class).getAnalyticEngineTempContainerPath();

		File tempFolder = new File(folder.asString());

		// Only the parent folder is created, and the result of mkdirs is not checked. The returned
		// .con path itself is not created.
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}

		// A fresh GUID on each call keeps the paths distinct, e.g. "<guid>.con" under the temp
		// container folder.
		return folder.appendPart(StringUtils.generateGUID()+".con");
	}
	
}
