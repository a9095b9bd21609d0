/*
 * Keeps a pool of idle JDBC connections built from connection properties that are derived from a
 * parameter map, and hands out pooled open connections before it creates new ones. getConnection
 * polls the shared concurrent queue, skipping closed connections, and otherwise calls
 * createConnection. createConnection loads and caches the driver on first use, then connects
 * either directly or, when the configured connect method is Kerberos, inside Subject.doAs. release
 * puts open connections back in the queue. updatePropertiesForPassword empties the pool before it
 * swaps in new properties; destroy and close empty the pool, deregister the cached driver and drop
 * the properties.
 */
package com.qualara.ae.helpers.db.impl;

import com.qualara.ae.dbhelpers.i18n.Messages;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.exception.AeSqlExecption;
import com.qualara.ae.helpers.db.properties.JDBCConnectionProperties;
import com.qualara.ae.helpers.db.properties.JDBCConnectionPropertiesFactory;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.thread.ThreadScope;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;

public class ConnectionFactoryImpl extends ConnectionFactory implements
		Closeable {

	private JDBCConnectionProperties connectionProperties;

	private Driver driver;

	/**
	 * Idle connections waiting for reuse; the concurrent queue lets getConnection, release and
	 * clearConnections poll and offer from several threads without locking.
	 */
	private final ConcurrentLinkedQueue<Connection> connections = new ConcurrentLinkedQueue<Connection>();

	/**
	 * Only the properties are built here; the driver is loaded lazily by the first
	 * createConnection.
	 */
	public ConnectionFactoryImpl(Map<String, String> parameterValues) {
		connectionProperties = JDBCConnectionPropertiesFactory
				.getJDBCConnectionProperties(parameterValues);
	}

	@Override
	public Connection getConnection() {
		return new ThreadScope.Scope<Connection>() {

			@Override
			public Connection apply() {
				Connection con = null;
				// Closed connections are dropped, not requeued, and a connection whose isClosed
				// check throws is also dropped silently, so the loop runs until it finds an open
				// one or the queue is empty.
				while ((con = connections.poll()) != null) {
					try {
						if (con.isClosed()) {
							continue;
						} else
							return con;
					} catch (Exception e) {
					}
				}
				// A new connection is not put in the queue here; it joins the pool only when the
				// caller hands it to release.
				con = createConnection();
				return con;
			}
		}.apply();
	}

	@Override
	public void destroy() {

		// The pool is emptied first, while the driver that opened those connections is still
		// registered.
		clearConnections();
		if (driver != null) {
			try {
				DriverManager.deregisterDriver(driver);
			} catch (Exception e) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Failed to deregister driver", e);
				}
			}
			// Clearing the field makes a later createConnection load the driver class and look up
			// the driver again.
			driver = null;
		}
		connectionProperties = null;
	}

	private Connection createConnection() {
		Connection connection = null;
		// Loading and instantiating the class gives the driver a chance to register with
		// DriverManager, which getDriver then looks up by URL; any failure, including no driver
		// accepting the URL, is logged and raised as AeSqlExecption.
		if (driver == null) {
			try {
				Class.forName(connectionProperties.getDriverClassName())
						.newInstance();
				driver = DriverManager.getDriver(connectionProperties.getUrl());
			} catch (Exception e) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error(
							"Failed to load JDBC driver class "
									+ connectionProperties
											.getDriverClassName(), e);
				}
				throw new AeSqlExecption(new LocMsg(
						Messages.JDBC_DRIVER_LOAD_ERROR,
						new Object[] { connectionProperties
								.getDriverClassName(), e }));
			}
		}
		try {
			// The Kerberos branch runs only when "as.db.connect.method" is set and equals
			// "Kerberos" ignoring case; an unset or any other value uses the cached driver
			// directly.
			String useKerberos = Config.getString("as.db.connect.method", null);
			if ((useKerberos != null)
					&& (useKerberos == null || useKerberos
							.equalsIgnoreCase("Kerberos"))) {
				Subject subject = connectionProperties.getJavaSubjectforUser();
				if (subject == null) {
					throw new SecurityException(
							"A JDBC Connection cannot be obtained. Kerberos connection required. Subject=null");
				}
				try {
					// The action looks up its own driver inside doAs, so the Kerberos path does
					// not use the cached driver field.
					connection = Subject.doAs(subject,
							new JDBCConnectAction(connectionProperties
									.getDriverClassName(), connectionProperties
									.getUrl(), connectionProperties
									.getProperties()));
				} catch (Exception e) {
					// Failures of the privileged action are rethrown as security errors, others as they are
					String name = e.getClass().getName();
					// Subject.doAs wraps checked exceptions from run in PrivilegedActionException,
					// so its cause is rewrapped; both this SecurityException and any rethrown
					// exception still reach the outer catch and end up as AeSqlExecption.
					if (name.contains("PrivilegedActionException")) {
						throw new SecurityException((e.getCause()));
					}
					throw e;
				}
			} else {
				connection = driver.connect(connectionProperties.getUrl(),
						connectionProperties.getProperties());
			}
			return connection;

		} catch (Exception e) {
			String name = e.getClass().getName();
			String logMsg = "Failed to create a new JDBC connection: ";
			// Example: for "...;user=u;password=secret;db=x", pos1 is just past "password=" (9
			// chars), pos2 is the next ';', and "secret" becomes "******"; with no ';' after it,
			// the mask runs to the end. Only the masked text is logged and passed on, without the
			// exception object.
			if (name.contains("SqlSyntaxErrorException")) {
				// filter out the password from the error message
				String message = e.getMessage();
				String newMsg = message;
				int passwordPos = message.indexOf("password=");
				if (passwordPos >= 0) {
					int pos1 = passwordPos + 9;
					int pos2 = message.indexOf(";", pos1);
					if (pos2 < 0)
						pos2 = message.length();
					StringBuilder sb = new StringBuilder();
					// Will put "***" instead of the password
					for (int i = 0; i < pos2 - pos1; i++)
						sb.append('*');
					newMsg = message.replace(message.substring(pos1, pos2),
							sb.toString());
				}
				if (log.isEnabledFor(Level.ERROR)) {
					log.error(logMsg + newMsg);
				}
				throw new AeSqlExecption(new LocMsg(
						Messages.JDBC_CONNECTION_ERROR, new Object[] { newMsg }));
			} else {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error(logMsg + e.getMessage(), e);
				}
				throw new AeSqlExecption(new LocMsg(
						Messages.JDBC_CONNECTION_ERROR, new Object[] {
								e.getMessage(), e }));
			}
		}
	}

	@Override
	public JDBCConnectionProperties getConnectionProperties() {
		return connectionProperties;
	}

	@Override
	public Boolean release(final Connection con) {
		return new ThreadScope.Scope<Boolean>() {

			@Override
			public Boolean apply() {
				try {
					if (con == null || con.isClosed()) {
						return Boolean.FALSE;
					}
				} catch (Exception e) {
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Failed to relase connection", e);
					}
					return Boolean.FALSE;
				}
				return connections.offer(con);
			}

		}.apply();
	}

	@Override
	public void close() {
		destroy();

	}

	@Override
	protected void updatePropertiesForPassword(
			final Map<String, String> parameterValues) {
		new ThreadScope.Scope<JDBCConnectionProperties>() {

			@Override
			public JDBCConnectionProperties apply() {
				// The pool is emptied before the swap so that connections opened with the old
				// credentials are closed rather than handed out after the change.
				clearConnections();
				connectionProperties = JDBCConnectionPropertiesFactory
						.getJDBCConnectionProperties(parameterValues);
				return connectionProperties;
			}
		}.apply();

	}

	private void clearConnections() {
		Connection con = null;
		// Each polled connection is closed if still open; a close failure is logged at debug level
		// and the loop moves on to the rest.
		while ((con = connections.poll()) != null) {
			try {
				if (!con.isClosed()) {
					con.close();
				}
			} catch (Exception e) {
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Failed to close connection", e);
				}
			}
			con = null;
		}
		connections.clear();
	}

	private KerberosTicket convertStrTokenToKerberosTicket(String strToken) {

		KerberosTicket kt = null;
		byte[] bytes = null;
		try {
			// Decoding the outer base64 layer of the token
			String base64EncodedString = new String(
					Base64.decodeBase64(strToken.getBytes("UTF-8")));
			// Decoding serialized token to binary stream
			bytes = (Base64.decodeBase64(base64EncodedString));
		} catch (UnsupportedEncodingException e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Unable to convert serialized token. " + e);
			}
			return kt;
		}
		if ((bytes != null && bytes.length > 0)) {
			try {
				// Creating kerberos ticket object back from binary stream
				kt = (KerberosTicket) (new ObjectInputStream(
						new ByteArrayInputStream(bytes)).readObject());
			} catch (IOException ioe) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unable to convert serialized token. " + ioe);
				}
			} catch (ClassNotFoundException cnfe) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unable to convert serialized token. " + cnfe);
				}
			} catch (ClassCastException clce) {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unable to convert serialized token. " + clce);
				}
			}
			return kt;

		}
		return kt;
	}

	/**
	 * Runs under Subject.doAs so that the driver's connect call executes with the Kerberos subject
	 * in its access control context.
	 */
	private class JDBCConnectAction implements
			PrivilegedExceptionAction<Connection> {

		String driverClassName, JDBCURL;
		Properties driverProperties;

		public JDBCConnectAction(String jdbcDriverClassName, String url,
				Properties prop) {
			driverClassName = jdbcDriverClassName;
			JDBCURL = url;
			driverProperties = prop;
		}

		@Override
		public Connection run() throws Exception {
			Connection con = null;

			Driver driver = (Driver) Class.forName(driverClassName)
					.newInstance();
			driver = DriverManager.getDriver(JDBCURL);
			con = driver.connect(JDBCURL, driverProperties);

			return con;
		}

	}
}
