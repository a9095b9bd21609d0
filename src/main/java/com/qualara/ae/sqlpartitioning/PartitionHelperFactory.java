/*
 * Opens a JDBC connection from a driver URL and wraps it in a database-specific PartitionHelper
 * chosen by the primary database type. A URL with a ";db.kerberos.token=" suffix is split: the
 * token is decoded into a KerberosTicket, made into a JAAS Subject, and the connection is opened
 * inside Subject.doAs through the nested connect action. Otherwise DriverManager connects
 * directly. The connection is handed to the helper's constructor. Unsupported types close it and
 * return null, and SQL errors are logged at debug level and also yield null.
 */
package com.qualara.ae.sqlpartitioning;

import com.qualara.ae.sql.utils.SqlQuirks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PartitionHelperFactory {

	private static final Logger log = Logger.getLogger(PartitionHelperFactory.class);

	// Classes that make up the serialized form of a KerberosTicket.
	private static final Set<String> TICKET_CLASSES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"javax.security.auth.kerberos.KerberosTicket",
			"javax.security.auth.kerberos.KeyImpl",
			"javax.security.auth.kerberos.KerberosPrincipal",
			"java.util.Date",
			"java.net.InetAddress",
			"java.net.Inet4Address",
			"java.net.Inet6Address",
			"[Ljava.net.InetAddress;",
			"[B",
			"[Z")));

	public static PartitionHelper create(String driverClass, String driverUrl, String databaseType) {

		// Initialize JDBC driver
		try {
			// Loading the class lets a driver register itself with DriverManager. A missing class
			// is only logged, and connecting is still attempted.
			Class.forName(driverClass);
		} catch (ClassNotFoundException e1) {
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Cannot load JDBC driver for " + driverClass);
			}
		}

		try {
			Connection conn = null;
			String connectionString = driverUrl;

			// Kerberos connection?
			String[] parts = connectionString.split(";db.kerberos.token=");
			if (parts.length == 2) {
				// Connection URL has Kerberos auth token, so let's get a
				// kerberos connection!

				// Get JAAS subject from token
				Subject doAsSubject = getSubjectfromKerberosTicket(convertStrTokenToKerberosTicket(parts[1]));
				// A token that fails to decode gives a null ticket and so a null Subject, which
				// becomes an unchecked SecurityException rather than a null return.
				if (doAsSubject == null) {
					throw new SecurityException("A JDBC Connection cannot be obtained. Kerberos connection required. Subject=null");
				}
				try {
					// The driver is created and connected with doAsSubject as the current Subject.
					// A failure is unwrapped from PrivilegedActionException into a
					// SecurityException.
					conn = Subject.doAs(doAsSubject, new JDBCConnectAction(driverClass, parts[0]));
				} catch (PrivilegedActionException e) {
					throw new SecurityException(e.getCause());
				}
			}
			else {
				// Get an SQL connection instance using normal JDBC
				conn = DriverManager.getConnection(connectionString);
			}

			// Only the text before the first ';' picks the helper, matched exactly and
			// case-sensitively: "oracle;hive" selects the Oracle helper, while "Oracle" falls to
			// the unsupported branch.
			String primaryDatabaseType = SqlQuirks.getPrimaryDatabaseType(databaseType);
			if (primaryDatabaseType.equals("db2")) {
				return new DB2PartitionHelper(conn);
			} else if (primaryDatabaseType.equals("oracle")) {
				return new OraclePartitionHelper(conn);
			} else if (primaryDatabaseType.equals("sqlserver")) {
				return new SqlServerPartitionHelper(conn);
			} else if (primaryDatabaseType.equals("teradata")) {
				return new TeradataPartitionHelper(conn);
			} else if (primaryDatabaseType.equals("netezza")) {
				return new NetezzaPartitionHelper(conn);
			} else if (primaryDatabaseType.equals("postgresql")) {
				return new PostgresqlPartitionHelper(conn);
			} else if (primaryDatabaseType.equals("redshift")) {
				return new RedshiftPartitionHelper(conn);
			} else if (primaryDatabaseType.equals("sybaseiq")) {
				return new SybaseiqPartitionHelper(conn);
			} else if (primaryDatabaseType.equals("mysql")) {
				return new MysqlPartitionHelper(conn);
			} else {
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Cannot create PartitionHelper for unsupported database type " + databaseType);
				}
				// No helper takes the connection here, so it is closed before returning null.
				conn.close();
				return null;
			}
		} catch (SQLException e) {
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Error connecting to database: ", e);
			}
		}

		// Reached only after a SQLException, from connecting or from close.
		return null;
	}

	/**
	 * Connects under a Subject by instantiating the driver class directly instead of using
	 * DriverManager, passing empty Properties so only the URL configures the connection.
	 */
	private static class JDBCConnectAction implements PrivilegedExceptionAction<Connection> {

		String driverClassName;
		String JDBCURL;

		public JDBCConnectAction(String jdbcDriverClassName, String url) {
			this.driverClassName = jdbcDriverClassName;
			this.JDBCURL = url;
		}

		@Override
		public Connection run() throws Exception {
			Connection con = null;
			Driver driver = (Driver) Class.forName(driverClassName).newInstance();
			con = driver.connect(JDBCURL, new Properties());
			return con;
		}
	}

	/** The Subject of a Kerberos token (see below), or null when it gives no ticket. */
	public static Subject getSubject(String strToken) {
		// Public entry to the same decode chain that create uses, so any decode failure gives
		// null.
		return getSubjectfromKerberosTicket(convertStrTokenToKerberosTicket(strToken));
	}

	// The token is a double Base64-encoded serialized KerberosTicket.
	private static KerberosTicket convertStrTokenToKerberosTicket(String strToken) {
		KerberosTicket kt = null;
		byte[] bytes = null;
		try {
			// The token is Base64 text of Base64 text: the first decode gives a string in the
			// platform charset, and the second gives the serialized bytes.
			String base64EncodedString = new String(Base64.decodeBase64(strToken.getBytes("UTF-8")));
			bytes = Base64.decodeBase64(base64EncodedString);
		} catch (UnsupportedEncodingException e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Unable to convert serialized token. " + e);
			}
			return kt;
		}
		// Input that decodes to no bytes skips deserialization and returns null.
		if (bytes != null && bytes.length > 0) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Each class in the stream must be named in TICKET_CLASSES. Any other
						// class stops reading with InvalidClassException, which is caught as an
						// IOException and gives null.
						if (!TICKET_CLASSES.contains(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in token");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						// Dynamic proxies are rejected outright, since none of the listed ticket
						// classes is a proxy.
						throw new InvalidClassException("Unexpected proxy class in token");
					}
				};
				// A stream whose top object is another listed class, such as a Date, fails this
				// cast and is logged, and null is returned.
				kt = (KerberosTicket) in.readObject();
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
		}
		return kt;
	}

	private static Subject getSubjectfromKerberosTicket(KerberosTicket ticket) {
		if (ticket != null) {
			Subject subject = new Subject();
			// The client and server principals, plus the ticket as both public and private
			// credential, form the Subject used for the doAs connection.
			subject.getPrincipals().add(ticket.getClient());
			subject.getPrincipals().add(ticket.getServer());
			subject.getPublicCredentials().add(ticket);
			subject.getPrivateCredentials().add(ticket);
			return subject;
		} else {
			return null;
		}
	}
}
