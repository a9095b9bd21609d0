package com.qualara.ae.persistence;

import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.persistence.exception.PersistenceException;

import java.util.Collection;
import java.util.Set;

/**
 * A consumer's projects.
 */
public interface ProjectsStore {

	/** @return the project, or null */
	Project getProject(String name) throws PersistenceException;

	Collection<Project> getProjects() throws PersistenceException;

	/** Adds the project (or replaces the one of that name) with the principal that owns it. */
	void createProject(Project project, String principalName) throws PersistenceException;

	/** Removes the project, its principals and its data source links. */
	void deleteProject(String name) throws PersistenceException;

	/** The names of the principals (users or groups) of a project, or null for an unknown project. */
	Set<String> getPrincipals(String projectName) throws PersistenceException;

	/** Links the data source to the project (a project uses the data sources linked to it). */
	void linkDataSource(String projectName, String dataSourceName) throws PersistenceException;
}
