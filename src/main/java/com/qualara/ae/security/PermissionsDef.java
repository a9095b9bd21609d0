/*
 * Holds one shared Permission constant per known name and two arrays of defaults; since Permission
 * equality goes by name, permissions rebuilt from their names match these constants.
 */
package com.qualara.ae.security;

/**
 * The permissions the server knows, and the sets given to new admin and user roles.
 */
public final class PermissionsDef {

	public static final Permission EXECUTE = new Permission("EXECUTE");
	public static final Permission MANAGE_PROJECT = new Permission("MANAGE.PROJECT");
	public static final Permission MANAGE_ANY_PROJECT = new Permission("MANAGE.ANY.PROJECT");
	public static final Permission MANAGE_DATASOURCE = new Permission("MANAGE.DATASOURCE");
	public static final Permission MANAGE_ANY_DATASOURCE = new Permission("MANAGE.ANY.DATASOURCE");
	public static final Permission MANAGE_EXTERNAL_FILESYSTEM = new Permission("MANAGE.EXTERNAL.FILESYSTEM");
	public static final Permission MANAGE_ANY_CONSUMER = new Permission("MANAGE.ANY.CONSUMER");

	/**
	 * Users get no ANY permission and cannot manage the external file system.
	 */
	public static final Permission[] DEFAULT_USER_PERMISSIONS = { EXECUTE, MANAGE_PROJECT, MANAGE_DATASOURCE };

	/**
	 * Admins get all seven constants defined above, the users' three included.
	 */
	public static final Permission[] DEFAULT_ADMIN_PERMISSIONS = { EXECUTE, MANAGE_PROJECT, MANAGE_ANY_PROJECT,
			MANAGE_DATASOURCE, MANAGE_ANY_DATASOURCE, MANAGE_EXTERNAL_FILESYSTEM, MANAGE_ANY_CONSUMER };

	private PermissionsDef() {
	}
}
