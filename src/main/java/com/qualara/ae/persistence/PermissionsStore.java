package com.qualara.ae.persistence;

import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Permission;

/**
 * The permissions a consumer's store knows.
 */
public interface PermissionsStore {

	/** @return the permission, or null when the store does not know it */
	Permission getPermission(String name) throws PersistenceException;
}
