/*
 * Keeps two maps keyed by data source name: stored copies of the data sources, and the single
 * author given at creation. Which projects use a data source is not stored here. It is worked out
 * on demand from the link table of the shared ProjectsStoreImpl.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.data.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory data sources with their authors; the projects that use one are those the projects
 * store links it to. Data sources are stored and given out as copies.
 */
public class DataSourcesStoreImpl implements DataSourcesStore {

  private final ConcurrentHashMap<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>(8, 0.9F, 2);
  private final ConcurrentHashMap<String, Principal> authors = new ConcurrentHashMap<String, Principal>(8, 0.9F, 2);
  private final ProjectsStoreImpl projectsStore;

  DataSourcesStoreImpl(ProjectsStoreImpl projectsStore) {
    this.projectsStore = projectsStore;
  }

  public void createDataSource(DataSource dataSource, Principal author) {
    // There is no duplicate check, so a second create under the same name replaces both the data
    // source and its author.
    dataSources.put(dataSource.getName(), copy(dataSource));
    authors.put(dataSource.getName(), author);
  }

  public boolean deleteDataSource(String name) {
    authors.remove(name);
    // Returns false when no data source had that name. Links to it held by the projects store are
    // left as they are.
    return dataSources.remove(name) != null;
  }

  public DataSource getDataSource(String name) {
    DataSource ds = dataSources.get(name);
    return ds == null ? null : copy(ds);
  }

  /** Kept and given out as copies, so that no caller changes a stored data source. */
  private static DataSource copy(DataSource ds) {
    DataSource copy = new DataSource(ds.getName(), ds.isPublic());
    // putAll copies the map entries, but the attribute values themselves are the same objects in
    // the copy and the stored data source.
    copy.getAttributes().putAll(ds.getAttributes());
    copy.getSystemAttributes().putAll(ds.getSystemAttributes());
    return copy;
  }

  public Collection<Principal> getDataSourceAuthors(String name) {
    Principal author = authors.get(name);
    // Returns an empty list for an unknown name, otherwise a list of exactly one author.
    return author == null ? Collections.<Principal>emptyList() : Collections.singletonList(author);
  }

  /**
   * Scans every project. A project with no links gives null from getDataSources and is skipped.
   */
  public Collection<Project> getDataSourceProjects(String name) {
    Collection<Project> res = new ArrayList<Project>();
    for (Project project : projectsStore.getProjects()) {
      Set<String> linked = projectsStore.getDataSources(project.getName());
      if (linked != null && linked.contains(name)) {
        res.add(project);
      }
    }
    return res;
  }
}
