/*
 * Roles are keyed by name in a concurrent map. Creating a role uses putIfAbsent, so a second role
 * of the same name fails with an already-exists error.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.RolesStore;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.Role;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory roles with their permissions.
 */
public class RolesStoreImpl implements RolesStore {

  private final ConcurrentHashMap<String, Role> roles = new ConcurrentHashMap<String, Role>(8, 0.9F, 2);

  public void createRole(Role role) throws PersistenceException {
    if (roles.putIfAbsent(role.getName(), role) != null) {
      throw new PersistenceException(ApplicationCode.SECURITY_ROLE_ALREADY_EXISTS);
    }
  }

  public Role getRolesByName(String name) {
    return roles.get(name);
  }

  public void addPermission(String roleName, Permission permission) throws PersistenceException {
    Role role;
    // Role objects are replaced, never changed. replace succeeds only if the stored role is still
    // the one just read. If another thread swapped it in between, the loop reads the role again
    // and retries, so that thread's permissions are not lost.
    do {
      role = roles.get(roleName);
      if (role == null) {
        throw new PersistenceException(ApplicationCode.SECURITY_ROLE_CANNOT_GET);
      }
    } while (!roles.replace(roleName, role,
            new Role(roleName, Permissions.of(role.getPermissions(), Permissions.of(permission)))));
  }
}
