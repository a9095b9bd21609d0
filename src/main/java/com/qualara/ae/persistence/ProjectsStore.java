package com.qualara.ae.persistence;

import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.persistence.exception.PersistenceException;

import java.util.Collection;

/**
 * A consumer's projects.
 */
public interface ProjectsStore {

	/** @return the project, or null */
	Project getProject(String name) throws PersistenceException;

	Collection<Project> getProjects() throws PersistenceException;

	/** Links the data source to the project (a project uses the data sources linked to it). */
	void linkDataSource(String projectName, String dataSourceName) throws PersistenceException;
}
