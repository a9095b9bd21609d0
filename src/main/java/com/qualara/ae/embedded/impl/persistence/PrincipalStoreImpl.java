/*
 * Keeps principals, and for each principal the roles and permissions granted to it, in concurrent
 * maps held only in memory and keyed by principal name. Grants and revocations first look the
 * principal up here. They then ask the roles or permissions store, reached through the embedded
 * store, whether the role or permission name is known before touching the per-principal inner map.
 * Deleting a principal clears its entries from all three maps and, when the project store is the
 * embedded implementation, its project memberships too. User and group listings are sorted copies,
 * while the consumer listing and role listing return live map views.
 */
package com.qualara.ae.embedded.impl.persistence;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.PermissionsStore;
import com.qualara.ae.persistence.PrincipalsStore;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.RolesStore;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.data.PrincipalFilter;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-memory store of principals together with their roles and permissions.
 */
public class PrincipalStoreImpl implements PrincipalsStore {

  private static final Logger log = LogManager.getLogger(PrincipalStoreImpl.class);

  /**
   * Principals keyed by exact name; putIfAbsent on this map is what keeps names unique, so two
   * principals differing only in case can both be stored.
   */
  private ConcurrentHashMap<String, Principal> principalStore = new ConcurrentHashMap<String, Principal>(8, 0.9F, 2);
  
  /**
   * Outer key is the principal name, inner key the role name. An inner map is created lazily on
   * the first grant and dropped when the principal is deleted, so a principal with no grants may
   * have no entry at all.
   */
  private ConcurrentHashMap<String, ConcurrentHashMap<String, Role>> roles = new ConcurrentHashMap<String, ConcurrentHashMap<String, Role>>(8, 0.9F, 2);
  
  /**
   * Same layout as the role map, for permissions: principal name to permission name to Permission.
   */
  private ConcurrentHashMap<String, ConcurrentHashMap<String, Permission>> permissions =
          new ConcurrentHashMap<String, ConcurrentHashMap<String, Permission>>(8, 0.9F, 2);
  
  /**
   * Gives access to the sibling roles, permissions and projects stores used for existence checks
   * and cascading deletes.
   */
  private EmbeddedStore embeddedStore;
  
  /**
   * @param embeddedStore the store providing access to the other embedded stores.
   */
  public PrincipalStoreImpl(EmbeddedStore embeddedStore) {
    this.embeddedStore = embeddedStore;
  }

  @Override
  public void createPrincipal(Principal principal) throws PersistenceException {
    // putIfAbsent checks and inserts atomically, so of two concurrent creations with the same name
    // exactly one succeeds and the other gets the existing entry back and fails.
    Principal existPrincipal = principalStore.putIfAbsent(principal.getName(), principal);
    if (existPrincipal != null) {
      if (log.isEnabled(Level.ERROR)) {
        log.error("Fail to create new principal " + principal);
      }
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_CREATE);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean deletePrincipal(Principal principal) throws PersistenceException {
    // The role and permission entries and project memberships are removed even when no principal
    // was stored under the name; the result still reports only whether a principal existed.
    Principal removedPrincipal = principalStore.remove(principal.getName());
    roles.remove(principal.getName());
    permissions.remove(principal.getName());

    ProjectsStore pStore = embeddedStore.getProjectStore();
    // Only the embedded project store offers removePrincipals; any other implementation is left
    // untouched.
    if (pStore instanceof ProjectsStoreImpl) {
      ((ProjectsStoreImpl) pStore).removePrincipals(principal.getName());
    }

    return removedPrincipal != null;
  }

  @Override
  public Collection<Principal> getConsumerPrincipals() throws PersistenceException {
    // Returns the live values view of the map, not a copy, so later creations and deletions show
    // through to the caller.
    return principalStore.values();
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Principal> getUserPrincipals() throws PersistenceException {
    // A TreeSet sorts by the principal's natural ordering and drops any principal that compares
    // equal to one already added.
    TreeSet<Principal> principals = new TreeSet<Principal>();
    Iterator<Principal> it = principalStore.values().iterator();
    while (it.hasNext()) {
      Principal curPrincipal = it.next();
      if (curPrincipal.isUser()) {
        principals.add(curPrincipal);
      }
    }
    return principals;
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Principal> getGroupPrincipals() throws PersistenceException {
    // Same sorted copy as for users, filtered on the group flag instead.
    TreeSet<Principal> principals = new TreeSet<Principal>();
    Iterator<Principal> it = principalStore.values().iterator();
    while (it.hasNext()) {
      Principal curPrincipal = it.next();
      if (curPrincipal.isGroup()) {
        principals.add(curPrincipal);
      }
    }
    return principals;
  }

  @Override
  public Principal getPrincipal(String name) throws PersistenceException {
    return principalStore.get(name);
  }

  /**
   * {@inheritDoc}
   */
  public Principal getPrincipalIgnoreCase(String name) throws PersistenceException {
    // An exact match costs one hash lookup; only on a miss is every principal scanned. If several
    // names match ignoring case, the first met in the map's iteration order wins, and that order
    // is not fixed.
    Principal principal = principalStore.get(name);
    if (principal == null) {
      for (Principal candidate : principalStore.values()) {
        if (candidate.getName().equalsIgnoreCase(name)) {
          return candidate;
        }
      }
    }
    return principal;
  }

  /**
   * {@inheritDoc}
   */
  public void addPrincipalRole(Principal principal, Role role, boolean ignoreAlreadyExists)
          throws PersistenceException {
    Principal prin = principalStore.get(principal.getName());
    if (prin == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET);
    }
    // ensure role exists
    RolesStore roleStore = embeddedStore.getRolesStore();
    // The role must be known to the roles store by name, but the object stored for the principal
    // is the caller's role, not the one found here.
    Role storedRole = roleStore.getRolesByName(role.getName());
    if (storedRole == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_ROLE_CANNOT_GET);
    }

    // Get then putIfAbsent: if another thread installs an inner map between the get and the put,
    // the one it installed is adopted so neither thread's grant is lost.
    ConcurrentHashMap<String, Role> curRoles = roles.get(principal.getName());
    if (curRoles == null) {
      curRoles = new ConcurrentHashMap<String, Role>(4, 0.9F, 1);
      ConcurrentHashMap<String, Role> existRoles = roles.putIfAbsent(principal.getName(), curRoles);
      if (existRoles != null) {
        curRoles = existRoles;
      }
    }
    Role existRole = curRoles.putIfAbsent(role.getName(), role);
    // With ignoreAlreadyExists set, granting a role twice is a silent no-op; the first stored Role
    // object is kept either way.
    if (existRole != null && !ignoreAlreadyExists) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_ROLE_ALREADY_EXISTS);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Role> getPrincipalRoles(Principal principal) throws PersistenceException {
    Map<String, Role> curRoles = roles.get(principal.getName());
    if (curRoles != null) {
      // Live view of the inner map; an empty list is returned when the principal never had a role.
      return curRoles.values();
    }
    return new ArrayList<>();
  }

  /**
   * {@inheritDoc}
   */
  public void addPrincipalPermission(Principal principal, Permission permission) throws PersistenceException {
    Principal prin = principalStore.get(principal.getName());
    if (prin == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET);
    }
    // ensure permission exists
    PermissionsStore permissionStore = embeddedStore.getPermissionsStore();
    Permission storedPerm = permissionStore.getPermission(permission.getName());
    if (storedPerm == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET_PERMISSION);
    }

    ConcurrentHashMap<String, Permission> curPerm = permissions.get(principal.getName());
    if (curPerm == null) {
      curPerm = new ConcurrentHashMap<String, Permission>(4, 0.9F, 1);
      ConcurrentHashMap<String, Permission> existPerms = permissions.putIfAbsent(principal.getName(), curPerm);
      if (existPerms != null) {
        curPerm = existPerms;
      }
    }
    // Unlike roles, a duplicate permission always fails; there is no flag to ignore it.
    Permission existPerm = curPerm.putIfAbsent(permission.getName(), permission);
    if (existPerm != null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_PERMISSION_ALREADY_EXISTS);
    }
  }

  /**
   * {@inheritDoc}
   */
  public Permissions getPrincipalPermissions(Principal principal) throws PersistenceException {
    ConcurrentHashMap<String, Permission> perms = permissions.get(principal.getName());
    if (perms == null) {
      return Permissions.empty();
    }
    Collection<Permission> pColl = perms.values();
    // Copied into a TreeSet so the result is ordered by the permission's natural ordering and does
    // not change with later grants.
    return Permissions.of(new TreeSet(pColl));
  }

  /**
   * {@inheritDoc}
   */
  public void removePrincipalRole(Principal principal, Role role) throws PersistenceException {
    Principal curPrincipal = this.getPrincipal(principal.getName());
    if (curPrincipal == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET);
    }
   
    // ensure role exists
    RolesStore roleStore = embeddedStore.getRolesStore();
    Role storedRole = roleStore.getRolesByName(role.getName());
    if (storedRole == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_ROLE_CANNOT_GET_PERMISSION);
    }
    // Removing a role the principal does not hold, or from a principal with no roles, is a no-op
    // once the checks above pass.
    ConcurrentHashMap<String, Role> curRoles = roles.get(principal.getName());
    if (curRoles != null) {
      curRoles.remove(role.getName());
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removePrincipalPermission(Principal principal, Permission permission) throws PersistenceException {
    Principal curPrincipal = this.getPrincipal(principal.getName());
    if (curPrincipal == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET);
    }
    // ensure permission exists
    PermissionsStore permissionStore = embeddedStore.getPermissionsStore();
    Permission storedPermission = permissionStore.getPermission(permission.getName());
    if (storedPermission == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET_PERMISSION);
    }
    // As with roles, a missing grant is ignored once the principal and permission are known.
    ConcurrentHashMap<String, Permission> curPermissions = permissions.get(principal.getName());
    if (curPermissions != null) {
      curPermissions.remove(permission.getName());
    }
  }

  /**
   * {@inheritDoc}
   */
  public void updatePrincipalAttributes(Principal principal) throws PersistenceException {
    Principal curPrincipal = this.getPrincipal(principal.getName());
    if (curPrincipal == null) {
      throw new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_UPDATE_FAILED,
              new PersistenceException(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET, new Object[] {principal.getName()}));
    }
    // Attributes are merged into the stored principal in place rather than replacing it, so the
    // object held in the map reflects the update at once.
    curPrincipal.addAttributes(principal.getAttributes());
    curPrincipal.addSystemAttributes(principal.getSystemAttributes());
  }

  /**
   * Not supported by the embedded store.
   * 
   * {@inheritDoc}
   */
  public Collection<Principal> getPrincipals(PrincipalFilter principalFilter) throws PersistenceException {
    // Callers get an unchecked UnsupportedOperationException here, not a PersistenceException.
    throw new UnsupportedOperationException();
  }

  /**
   * Removes the given role from the role map of every principal.
   * @param role The name of the role to remove.
   */
  void removeRoles(String role) {
    // keys() of a ConcurrentHashMap is weakly consistent, so principals added or removed during
    // the loop may or may not be visited; the null check covers one deleted between keys() and
    // get().
    Enumeration<String> principals = roles.keys();
    String curPrin;
    ConcurrentHashMap<String, Role> curPrinMap;
    while (principals.hasMoreElements()) {
      curPrin = principals.nextElement();
      curPrinMap = roles.get(curPrin);
      if (curPrinMap != null) {
        curPrinMap.remove(role);
      }
    }
  }
}
