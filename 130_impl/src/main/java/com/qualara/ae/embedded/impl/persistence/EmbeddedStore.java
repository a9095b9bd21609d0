package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.persistence.PermissionsStore;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.RolesStore;

/**
 * The in-memory stores of an embedded (single-process) install, which the other embedded stores
 * reach through it.
 */
public class EmbeddedStore {

  private final ProjectsStoreImpl projectsStore = new ProjectsStoreImpl();
  private final RolesStoreImpl rolesStore = new RolesStoreImpl();
  private final PermissionsStoreImpl permissionsStore = new PermissionsStoreImpl();

  public ProjectsStore getProjectStore() {
    return projectsStore;
  }

  public RolesStore getRolesStore() {
    return rolesStore;
  }

  public PermissionsStore getPermissionsStore() {
    return permissionsStore;
  }
}
