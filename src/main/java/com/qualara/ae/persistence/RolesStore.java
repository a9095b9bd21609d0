package com.qualara.ae.persistence;

import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Role;

/**
 * A consumer's roles and the permissions each grants.
 */
public interface RolesStore {

	/** @throws PersistenceException SECURITY_ROLE_ALREADY_EXISTS for a role already there */
	void createRole(Role role) throws PersistenceException;

	/** @return the role with its permissions, or null */
	Role getRolesByName(String name) throws PersistenceException;

	void addPermission(String roleName, Permission permission) throws PersistenceException;
}
