package com.qualara.ae.client.local;

import com.qualara.ae.client.ProjectApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.impl.LocalClientUtils;
import com.qualara.ae.client.meta.ProjectInfo;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.User;

import com.qualara.utilities.services.ServiceRegistrar;
import java.util.Locale;

/**
 * The projects of the user's consumer, as the project store keeps them.
 */
public class LocalProjectApi implements ProjectApi {

	private final User user;
	private final Locale locale;

	public LocalProjectApi(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	@Override
	public ProjectInfo getProject(String projectName) throws ApiException {
		final Project project = LocalClientUtils.getProject(user.getConsumer(), projectName);
		if (project == null) {
			return null;
		}
		return new ProjectInfo() {
			{
				name = project.getName();
				systemAttributes = project.getSystemAttributes();
			}
		};
	}

	/** Locks the project for this user (at the given version path, or the current one); returns the lock. */
	public String lockProject(String projectName, String lockPath) {
		return ServiceRegistrar.get().getService(ProjectFileManipulator.class).lockProject(user, projectName, lockPath);
	}

	/** Drops this user's lock on the project, keeping none of its changes. */
	public void discardProjectLock(String projectName) {
		ServiceRegistrar.get().getService(ProjectFileManipulator.class).discardProjectLock(user, projectName);
	}
}
