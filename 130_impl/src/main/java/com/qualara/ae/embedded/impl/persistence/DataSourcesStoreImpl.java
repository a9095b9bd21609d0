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
 * store links it to.
 */
public class DataSourcesStoreImpl implements DataSourcesStore {

  private final ConcurrentHashMap<String, DataSource> dataSources = new ConcurrentHashMap<String, DataSource>(8, 0.9F, 2);
  private final ConcurrentHashMap<String, Principal> authors = new ConcurrentHashMap<String, Principal>(8, 0.9F, 2);
  private final ProjectsStoreImpl projectsStore;

  DataSourcesStoreImpl(ProjectsStoreImpl projectsStore) {
    this.projectsStore = projectsStore;
  }

  public void createDataSource(DataSource dataSource, Principal author) {
    dataSources.put(dataSource.getName(), dataSource);
    authors.put(dataSource.getName(), author);
  }

  public boolean deleteDataSource(String name) {
    authors.remove(name);
    return dataSources.remove(name) != null;
  }

  public DataSource getDataSource(String name) {
    return dataSources.get(name);
  }

  public Collection<Principal> getDataSourceAuthors(String name) {
    Principal author = authors.get(name);
    return author == null ? Collections.<Principal>emptyList() : Collections.singletonList(author);
  }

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
