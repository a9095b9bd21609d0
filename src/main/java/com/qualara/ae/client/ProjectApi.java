package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ProjectInfo;

/**
 * The user's projects.
 */
public interface ProjectApi {

	/** The project of that name, or null when there is none. */
	ProjectInfo getProject(String projectName) throws ApiException;
}
