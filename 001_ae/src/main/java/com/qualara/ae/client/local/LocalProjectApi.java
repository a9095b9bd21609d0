package com.qualara.ae.client.local;

import com.qualara.ae.client.ProjectApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.impl.LocalClientUtils;
import com.qualara.ae.client.meta.ProjectInfo;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.security.User;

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
}
