/*
 * The constructor fills a name-keyed map from the server's default admin permissions. After that
 * the map is only read, so an unknown name gives null.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.persistence.PermissionsStore;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.PermissionsDef;

import java.util.HashMap;
import java.util.Map;

/**
 * The permissions of an embedded install: those the server defines.
 */
public class PermissionsStoreImpl implements PermissionsStore {

  private final Map<String, Permission> permissions = new HashMap<String, Permission>();

  public PermissionsStoreImpl() {
    // A permission whose name was already seen replaces the earlier one.
    for (Permission p : PermissionsDef.DEFAULT_ADMIN_PERMISSIONS) {
      permissions.put(p.getName(), p);
    }
  }

  public Permission getPermission(String name) {
    return permissions.get(name);
  }
}
