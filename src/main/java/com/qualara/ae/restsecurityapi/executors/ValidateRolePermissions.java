package com.qualara.ae.restsecurityapi.executors;

import com.qualara.ae.http.exception.SessionException;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;

/**
 * The check of the administration executors: the user must hold MANAGE.ANY.CONSUMER, the
 * permission of the admin role.
 */
public final class ValidateRolePermissions {

	private ValidateRolePermissions() {
	}

	/**
	 * @throws SessionException when there is no user or it lacks the permission
	 */
	public static void validate(User user) {
		if (user == null || !user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_ANY_CONSUMER))) {
			throw new SessionException("The user lacks the permission " + PermissionsDef.MANAGE_ANY_CONSUMER);
		}
	}
}
