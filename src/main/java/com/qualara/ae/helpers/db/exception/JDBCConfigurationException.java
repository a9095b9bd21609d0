package com.qualara.ae.helpers.db.exception;

/**
 * The JDBC settings of a database cannot be found or used.
 */
public class JDBCConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JDBCConfigurationException(String message) {
		super(message);
	}
}
