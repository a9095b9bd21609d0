package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.persistence.ConsumersStore;
import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.persistence.PermissionsStore;
import com.qualara.ae.persistence.PrincipalsStore;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.RolesStore;
import com.qualara.ae.persistence.Store;

/**
 * The in-memory stores of one consumer of an embedded (single-process) install, which the other
 * embedded stores reach through it. The consumers store is the one shared by all.
 */
public class EmbeddedStore implements Store {

  private final ProjectsStoreImpl projectsStore = new ProjectsStoreImpl();
  private final RolesStoreImpl rolesStore = new RolesStoreImpl();
  private final PermissionsStoreImpl permissionsStore = new PermissionsStoreImpl();
  private final PrincipalStoreImpl principalStore = new PrincipalStoreImpl(this);
  private final DataSourcesStoreImpl dataSourcesStore = new DataSourcesStoreImpl(projectsStore);

  public ProjectsStore getProjectStore() {
    return projectsStore;
  }

  public RolesStore getRolesStore() {
    return rolesStore;
  }

  public PermissionsStore getPermissionsStore() {
    return permissionsStore;
  }

  public PrincipalsStore getPrincipalStore() {
    return principalStore;
  }

  public ConsumersStore getConsumersStore() {
    return ConsumersStoreImpl.getConsumersStoreImpl();
  }

  public DataSourcesStore getDataSourceStore() {
    return dataSourcesStore;
  }
}
