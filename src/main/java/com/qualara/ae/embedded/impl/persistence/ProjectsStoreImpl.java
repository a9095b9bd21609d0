package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.data.Project;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory projects with the names of the principals that may work on each.
 */
public class ProjectsStoreImpl implements ProjectsStore {

  private final ConcurrentHashMap<String, Project> projects = new ConcurrentHashMap<String, Project>(8, 0.9F, 2);
  private final ConcurrentHashMap<String, Set<String>> principals = new ConcurrentHashMap<String, Set<String>>(8, 0.9F, 2);

  /** Adds a project (or replaces the one of that name) with the principal that owns it. */
  public void createProject(Project project, String principalName) {
    projects.put(project.getName(), project);
    Set<String> names = ConcurrentHashMap.newKeySet();
    names.add(principalName);
    principals.put(project.getName(), names);
  }

  public void deleteProject(String name) {
    projects.remove(name);
    principals.remove(name);
    dataSources.remove(name);
  }

  public Project getProject(String name) {
    return projects.get(name);
  }

  public Collection<Project> getProjects() {
    return projects.values();
  }

  private final ConcurrentHashMap<String, Set<String>> dataSources = new ConcurrentHashMap<String, Set<String>>(8, 0.9F, 2);

  public void linkDataSource(String projectName, String dataSourceName) {
    dataSources.computeIfAbsent(projectName, k -> ConcurrentHashMap.newKeySet()).add(dataSourceName);
  }

  /** The names of the data sources linked to a project, or null when none is. */
  Set<String> getDataSources(String projectName) {
    return dataSources.get(projectName);
  }

  /** The names of the principals of a project, or null for an unknown project. */
  public Set<String> getPrincipals(String projectName) {
    return principals.get(projectName);
  }

  /** Removes the principal from every project. */
  void removePrincipals(String principalName) {
    for (Set<String> names : principals.values()) {
      names.remove(principalName);
    }
  }
}
