package com.qualara.ae.helpers.db;

import com.qualara.ae.sqlpartitioning.PartitionHelperFactory;

import javax.security.auth.Subject;

/**
 * Logins to databases with a Kerberos token (a double Base64-encoded serialized KerberosTicket, as
 * carried in a URL after ";db.kerberos.token=").
 */
public final class LoginUtils {

	private LoginUtils() {
	}

	/**
	 * The Subject holding the token's ticket, or null when the token gives none. The JDBC
	 * sub-protocol (e.g. "hive2") does not change the Subject.
	 */
	public static Subject getSubject(String token, String jdbcSubprotocol) {
		return PartitionHelperFactory.getSubject(token);
	}
}
