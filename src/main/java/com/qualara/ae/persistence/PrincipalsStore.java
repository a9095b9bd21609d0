package com.qualara.ae.persistence;

import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.data.PrincipalFilter;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.Role;

import java.util.Collection;

/**
 * A consumer's principals (users and groups) with their roles, permissions and attributes.
 */
public interface PrincipalsStore {

	void createPrincipal(Principal principal) throws PersistenceException;

	/** @return whether the principal was there */
	boolean deletePrincipal(Principal principal) throws PersistenceException;

	Collection<Principal> getConsumerPrincipals() throws PersistenceException;

	Collection<Principal> getUserPrincipals() throws PersistenceException;

	Collection<Principal> getGroupPrincipals() throws PersistenceException;

	/** @return the principal, or null */
	Principal getPrincipal(String name) throws PersistenceException;

	/** @return the principal whose name equals the given one ignoring case, or null */
	Principal getPrincipalIgnoreCase(String name) throws PersistenceException;

	void addPrincipalRole(Principal principal, Role role, boolean ignoreAlreadyExists) throws PersistenceException;

	Collection<Role> getPrincipalRoles(Principal principal) throws PersistenceException;

	void removePrincipalRole(Principal principal, Role role) throws PersistenceException;

	void addPrincipalPermission(Principal principal, Permission permission) throws PersistenceException;

	Permissions getPrincipalPermissions(Principal principal) throws PersistenceException;

	void removePrincipalPermission(Principal principal, Permission permission) throws PersistenceException;

	void updatePrincipalAttributes(Principal principal) throws PersistenceException;

	Collection<Principal> getPrincipals(PrincipalFilter principalFilter) throws PersistenceException;
}
