package com.qualara.ae.persistence;

import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.data.Project;
import com.qualara.ae.persistence.exception.PersistenceException;

import java.util.Collection;

/**
 * A consumer's data sources.
 */
public interface DataSourcesStore {

	/** @return the data source, or null */
	DataSource getDataSource(String name) throws PersistenceException;

	/** The principals that may manage the data source. */
	Collection<Principal> getDataSourceAuthors(String name) throws PersistenceException;

	/** Adds the data source (or replaces the one of that name), authored by the principal. */
	void createDataSource(DataSource dataSource, Principal author) throws PersistenceException;

	/** @return whether the data source was there */
	boolean deleteDataSource(String name) throws PersistenceException;

	/** The projects that use the data source. */
	Collection<Project> getDataSourceProjects(String name) throws PersistenceException;
}
