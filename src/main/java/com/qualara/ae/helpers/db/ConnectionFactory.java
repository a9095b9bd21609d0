package com.qualara.ae.helpers.db;

import com.qualara.ae.helpers.db.impl.ConnectionFactoryImpl;
import com.qualara.ae.helpers.db.properties.JDBCConnectionProperties;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Gives pooled JDBC connections for one set of connection properties. One factory is kept per set
 * of properties (db.databasetype, db.servername, ..., or dbconfig.jdbcclass and dbconfig.jdbcurl).
 */
public abstract class ConnectionFactory {

	protected static final Logger log = Logger.getLogger(ConnectionFactory.class);

	private static final Map<Map<String, String>, ConnectionFactory> factories = new HashMap<Map<String, String>, ConnectionFactory>();

	public static synchronized ConnectionFactory getConnectionFactory(Map<String, String> properties) {
		Map<String, String> key = new HashMap<String, String>(properties);
		ConnectionFactory factory = factories.get(key);
		if (factory == null) {
			factory = new ConnectionFactoryImpl(key);
			factories.put(key, factory);
		}
		return factory;
	}

	public abstract Connection getConnection();

	/**
	 * Gives the connection back to the pool; FALSE for a null or closed one.
	 */
	public abstract Boolean release(Connection con);

	public abstract JDBCConnectionProperties getConnectionProperties();

	public abstract void destroy();

	protected abstract void updatePropertiesForPassword(Map<String, String> parameterValues);
}
