/*
 * Builds a JDBCConnectionProperties object for a database type from one of three sources, in this
 * order of preference: dbconfig.-prefixed entries in the caller's parameter map, a
 * <name>.properties file in a configuration folder, or the built-in PropertiesMap templates. The
 * three public entry points differ only in how they choose the folder and the name, and each ends
 * in loadConnectionProperties. That method then resolves a DBTYPE from db.databasetype and,
 * optionally, db.databaseflavor, and picks the implementation class for it. The chosen class
 * receives the template properties with their {placeholder} values still unfilled, together with
 * the parameter map used to fill them.
 */
package com.qualara.ae.helpers.db.properties;

import com.qualara.ae.helpers.db.exception.JDBCConfigurationException;
import com.qualara.utilities.io.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JDBCConnectionPropertiesFactory {
	protected static final Logger log = Logger.getLogger(JDBCConnectionPropertiesFactory.class);

	/**
	 * System property giving the parent of the "database" folder, read by
	 * getJDBCConnectionProperties1 and by the overload that takes only the parameter map.
	 */
	private static final String ConfigFolderPath = "config.folder.path";
	private static final String DatabaseFolderName = "database";

	/**
	 * These strings equal the DBTYPE values and the PropertiesMap keys. BIGSQL and DashDB join the
	 * db2 type with a flavor suffix, the same form that loadConnectionProperties builds from
	 * db.databasetype and db.databaseflavor.
	 */
	public static final String Oracle = "oracle";
	public static final String DB2 = "db2";
	public static final String BIGSQL = "db2;flavor=bigsql";
	public static final String Teradata = "teradata";
	public static final String Netezza = "netezza";
	public static final String SQLServer = "sqlserver";
	public static final String Postgresql = "postgresql";
	public static final String AmazonRedshift = "redshift";
	public static final String SybaseIQ = "sybaseiq";
	public static final String MySql = "mysql";
	public static final String Hive = "hive";
	public static final String DashDB = "db2;flavor=dashdb";

	/**
	 * Each constant holds the exact string expected in db.databasetype, or its type;flavor=
	 * combination. GREENPLUM carries the value postgresql, so a postgresql type resolves to
	 * GREENPLUM.
	 */
	public enum DBTYPE {
		DB2("db2"), ORACLE("oracle"), NETEZZA("netezza"), TERADATA("teradata"), SQLSERVER("sqlserver"), MYSQL("mysql"),
		SYBASEIQ("sybaseiq"), GREENPLUM("postgresql"), AMAZONREDSHIFT("redshift"), BIGSQL("db2;flavor=bigsql"),
		HIVE("hive"), DASHDB("db2;flavor=dashdb");

		private String value;

		/**
		 * Returns the value of the current enum object.
		 *
		 * @return the value of the database type string
		 */
		public String getValue() {

			return value;
		}

		/**
		 * Private constructor
		 *
		 * @param value
		 *            the database type value string
		 */
		private DBTYPE(String value) {

			this.value = value;
			// Registers each constant in declaration order, which is the order fromString scans
			// them in. An enum constructor may not touch the enum's own non-constant static
			// fields, because they are not yet initialised while the constants are built. The
			// nested holder class is initialised on its first access here, so its list already
			// exists.
			DbTypeCache.dbTypeList.add(this);
		}

		private static final class DbTypeCache {
			static List<DBTYPE> dbTypeList = new ArrayList<DBTYPE>();
		}

		/**
		 * Return the database type enum object with the given value
		 *
		 * @param value
		 *            the given db type string
		 * @return the database type enum object with the given value, return null
		 *         if no such object exists.
		 */
		public static DBTYPE fromString(final String value) {

			// Linear, case-sensitive match on the stored value. For example, "db2;flavor=bigsql"
			// returns BIGSQL, while "DB2" or null return null, since equals(null) is false.
			for (DBTYPE p : DbTypeCache.dbTypeList) {
				if (p.getValue().equals(value)) {
					return p;
				}
			}

			return null;
		}

		@Override
		public String toString() {

			return value;
		}
	}

	/**
	 * Built-in templates keyed by the DBTYPE value strings, used only when neither
	 * parameter-supplied nor file-based configuration can be loaded. Placeholders such as
	 * {db.servername} are filled later from the parameter map by JDBCConnectionPropertiesImpl. The
	 * map is public and mutable, and a change to an entry affects every later fallback lookup.
	 */
	public static final Map<String, Properties> PropertiesMap = new HashMap<String, Properties>();
	static {
		Properties netezzaProperties = new Properties();
		netezzaProperties.put("jdbcclass", "org.netezza.Driver");
		netezzaProperties.put("jdbcurl",
				"jdbc:netezza://{db.servername}:{db.serverport}/{db.databasename}?user={db.username}&password={db.password};");
		netezzaProperties.put("jdbcurl-kerberos",
				"jdbc:netezza://{db.servername}:{db.serverport}/{db.databasename}");
		// splitstrategies is a comma-separated list stored as one string; nothing in this class
		// parses it.
		netezzaProperties.put("splitstrategies", "SPLIT_BY_STORAGE,LIMIT_OFFSET");
		PropertiesMap.put("netezza", netezzaProperties);

		Properties db2Properties = new Properties();
		db2Properties.put("jdbcclass", "com.ibm.db2.jcc.DB2Driver");
		db2Properties.put("jdbcurl",
				"jdbc:db2://{db.servername}:{db.serverport}/{db.databasename}:user={db.username};password={db.password};");
		db2Properties.put("jdbcurl-kerberos",
				"jdbc:db2://{db.servername}:{db.serverport}/{db.databasename}:kerberosServerPrincipal={db.kerberosprincipal}");
		db2Properties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,SPLIT_BY_HASH_PRIMARY_KEY,LIMIT_OFFSET");
		PropertiesMap.put("db2", db2Properties);
		// bigsql is mapped to the same Properties object as db2, so a change made through either
		// key is seen through both.
		PropertiesMap.put("db2;flavor=bigsql", db2Properties);

		Properties oracleProperties = new Properties();
		oracleProperties.put("jdbcclass", "oracle.jdbc.OracleDriver");
		oracleProperties.put("jdbcurl",
				"jdbc:oracle:thin:{db.username}/{db.password}@//{db.servername}:{db.serverport}/{db.databasename}");
		// Oracle has two URL shapes: the service name after '/' in jdbcurl, and the SID after ':'
		// in jdbcurl-sid. This class does not choose between them.
		oracleProperties.put("jdbcurl-sid",
				"jdbc:oracle:thin:{db.username}/{db.password}@{db.servername}:{db.serverport}:{db.databasename}");
		oracleProperties.put("jdbcurl-kerberos",
				"jdbc:oracle:thin:@//{db.servername}:{db.serverport}/{db.databasename}");
		oracleProperties.put("jdbcurl-sid-kerberos",
				"jdbc:oracle:thin:@{db.servername}:{db.serverport}:{db.databasename}");
		oracleProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,SPLIT_BY_HASH_PRIMARY_KEY,LIMIT_OFFSET");
		PropertiesMap.put("oracle", oracleProperties);

		Properties sqlServerProperties = new Properties();
		sqlServerProperties.put("jdbcclass", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
		sqlServerProperties.put("jdbcurl",
				"jdbc:sqlserver://{db.servername}:{db.serverport};databaseName={db.databasename};user={db.username};password={db.password};");
		sqlServerProperties.put("jdbcurl-kerberos",
				"jdbc:sqlserver://{db.servername}:{db.serverport};servername={db.servername};databaseName={db.databasename};integratedSecurity=true;authenticationScheme=JavaKerberos");
		sqlServerProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,LIMIT_OFFSET");
		PropertiesMap.put("sqlserver", sqlServerProperties);

		Properties teradataProperties = new Properties();
		teradataProperties.put("jdbcclass", "com.teradata.jdbc.TeraDriver");
		teradataProperties.put("jdbcurl",
				"jdbc:teradata://{db.servername}/DATABASE={db.databasename},USER={db.username},PASSWORD={db.password},CHARSET=UTF8");
		teradataProperties.put("jdbcurl-kerberos",
				"jdbc:teradata://{db.servername}/DATABASE={db.databasename},LOGMECH=KRB5,CHARSET=UTF8");
		teradataProperties.put("splitstrategies", "SPLIT_BY_STORAGE,LIMIT_OFFSET");
		// Teradata, and Hive below, also keep user and password as separate templated entries,
		// besides embedding them in the URL.
		teradataProperties.put("user", "{db.username}");
		teradataProperties.put("password", "{db.password}");
		PropertiesMap.put("teradata", teradataProperties);

		Properties postgresqlProperties = new Properties();
		postgresqlProperties.put("jdbcclass", "org.postgresql.Driver");
		postgresqlProperties.put("jdbcurl",
				"jdbc:postgresql://{db.servername}:{db.serverport}/{db.databasename}?user={db.username}&password={db.password}");
		postgresqlProperties.put("jdbcurl-kerberos",
				"jdbc:postgresql://{db.servername}:{db.serverport}/{db.databasename}?kerberosServerName={db.kerberosservername};jaasApplicationName={db.jaasappname}");
		postgresqlProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,LIMIT_OFFSET");
		PropertiesMap.put("postgresql", postgresqlProperties);

		Properties redshiftProperties = new Properties();
		redshiftProperties.put("jdbcclass", "com.amazon.redshift.jdbc41.Driver");
		redshiftProperties.put("jdbcurl",
				"jdbc:redshift://{db.servername}:{db.serverport}/{db.databasename}?UID={db.username}&PWD={db.password}");
		redshiftProperties.put("jdbcurl-kerberos",
				"jdbc:redshift://{db.servername}:{db.serverport}/{db.databasename}?UID={db.username}&PWD={db.password}");
		redshiftProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,LIMIT_OFFSET");
		PropertiesMap.put("redshift", redshiftProperties);

		Properties sybaseiqProperties = new Properties();
		sybaseiqProperties.put("jdbcclass", "com.sybase.jdbc4.jdbc.SybDriver");
		sybaseiqProperties.put("jdbcurl",
				"jdbc:sybase:Tds:{db.servername}:{db.serverport}/{db.databasename}?user={db.username}&password={db.password}");
		sybaseiqProperties.put("jdbcurl-kerberos",
				"jdbc:sybase:Tds:{db.servername}:{db.serverport}/{db.databasename}?REQUEST_KERBEROS_SESSION=true&SERVICE_PRINCIPAL_NAME={db.kerberosprincipal}");
		sybaseiqProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,SPLIT_BY_HASH_PRIMARY_KEY,LIMIT_OFFSET");
		PropertiesMap.put("sybaseiq", sybaseiqProperties);
		
		Properties mysqlProperties = new Properties();
		mysqlProperties.put("jdbcclass", "com.mysql.jdbc.Driver");
		mysqlProperties.put("jdbcurl",
				"jdbc:mysql://{db.servername}:{db.serverport}/{db.databasename}?user={db.username}&password={db.password}");
		mysqlProperties.put("jdbcurl-kerberos",
				"jdbc:mysql://{db.servername}:{db.serverport}/{db.databasename}");
		mysqlProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,SPLIT_BY_HASH_PRIMARY_KEY,LIMIT_OFFSET");
		PropertiesMap.put("mysql", mysqlProperties);
		
		Properties hiveProperties = new Properties();
		hiveProperties.put("jdbcclass", "org.apache.hive.jdbc.HiveDriver");
		hiveProperties.put("jdbcurl",
				"jdbc:hive2://{db.servername}:{db.serverport}/{db.databasename};user={db.username};password={db.password}");
		// The HTTP transport variant uses its own port and endpoint placeholders,
		// db.serverhttpport and db.httpendpoint.
		hiveProperties.put("jdbcurl-http",
				"jdbc:hive2://{db.servername}:{db.serverhttpport}/{db.databasename};transportMode=http;httpPath={db.httpendpoint};user={db.username};password={db.password}");
		hiveProperties.put("jdbcurl-kerberos",
				"jdbc:hive2://{db.servername}:{db.serverport}/{db.databasename};principal={db.kerberosprincipal};auth=kerberos;kerberosAuthType=fromSubject");
		hiveProperties.put("splitstrategies", "SPLIT_BY_RANGE_PARTITION,LIMIT_OFFSET");
		hiveProperties.put("user", "{db.username}");
		hiveProperties.put("password", "{db.password}");
		PropertiesMap.put("hive", hiveProperties);
		
		Properties dashdbProperties = new Properties();
		dashdbProperties.put("jdbcclass", "com.ibm.db2.jcc.DB2Driver");
		dashdbProperties.put("jdbcurl",
				"jdbc:db2://{db.servername}:{db.serverport}/{db.databasename}:user={db.username};password={db.password};");
		dashdbProperties.put("jdbcurl-ssl",
				"jdbc:db2://{db.servername}:{db.serverport}/{db.databasename}:user={db.username};password={db.password};sslConnection=true;");
		// An empty Kerberos URL makes JDBCConnectionPropertiesImpl.getUrl log an error and fall
		// back to jdbcurl when a Kerberos subject is present.
		dashdbProperties.put("jdbcurl-kerberos", "");
		dashdbProperties.put("splitstrategies", "SPLIT_BY_HASH_PRIMARY_KEY,LIMIT_OFFSET");
		PropertiesMap.put("db2;flavor=dashdb", dashdbProperties);
	}

	/**
	 * Returns JDBC connection properties instance. <br/>
	 * JDBC connection properties are read from the "database" folder below the
	 * path given by the "config.folder.path" system property, or taken from the
	 * parameterValues map.
	 * 
	 * @param databaseName
	 *            database name
	 * @param parameterValues
	 *            input parameter map
	 * @return JDBC connection properties instance
	 * @throws JDBCConfigurationException
	 */
	public static JDBCConnectionProperties getJDBCConnectionProperties1(String databaseName,
			Map<String, String> parameterValues) throws JDBCConfigurationException {
		// If the system property is unset, configFolderPath is null and java.io.File uses the
		// child alone, so the relative folder "database" under the working directory is searched.
		// databaseName chooses the file and the fallback entry, but the DBTYPE, and so the
		// implementation class, still come from db.databasetype in parameterValues.
		String configFolderPath = System.getProperty(ConfigFolderPath);
		File databaseFolder = new File(configFolderPath, DatabaseFolderName);
		JDBCConnectionPropertiesImpl propertiesImpl = loadConnectionProperties(databaseName, parameterValues,
				databaseFolder);
		return propertiesImpl;
	}

	/**
	 * Returns JDBC connection properties instance. The database type information is
	 * retrieved from the parameterValues map. And the JDBC connection properties
	 * file is read from the "database" folder below the path given by the system
	 * property called "config.folder.path".
	 * 
	 * @param parameterValues
	 *            input parameter map
	 * @return JDBC connection properties instance
	 * @throws JDBCConfigurationException
	 */
	public static JDBCConnectionProperties getJDBCConnectionProperties(Map<String, String> parameterValues)
			throws JDBCConfigurationException {
		// The same db.databasetype value names the properties file, the fallback entry and the
		// DBTYPE. When the flavor is given separately in db.databaseflavor, the file and fallback
		// are those of the plain type: type db2 with flavor dashdb reads db2.properties but yields
		// DASHDB.
		String databaseName = parameterValues.get("db.databasetype");

		String configFolderPath = System.getProperty(ConfigFolderPath);
		File databaseFolder = new File(configFolderPath, DatabaseFolderName);
		JDBCConnectionPropertiesImpl propertiesImpl = loadConnectionProperties(databaseName, parameterValues,
				databaseFolder);
		return propertiesImpl;
	}

	/**
	 * Creates JDBC connection properties object
	 * 
	 * @param dbConfigFolderPath
	 *            database configuration file location
	 * @param databaseName
	 *            database name
	 * @param parameterValues
	 *            input parameter map
	 * @return JDBC connection properties instance
	 * @throws JDBCConfigurationException
	 */
	public static JDBCConnectionProperties getJDBCConnectionProperties(String dbConfigFolderPath, String databaseName,
			Map<String, String> parameterValues) throws JDBCConfigurationException {
		// Here the given path is the folder itself; no "database" subfolder is appended.
		File databaseFolder = new File(dbConfigFolderPath);
		return loadConnectionProperties(databaseName, parameterValues, databaseFolder);
	}

	private static void loadDatabasePropertiesFromFile(Properties properties, String databaseName, File databaseFolder)
			throws FileNotFoundException, IOException {
		// The file name is the database name plus ".properties", e.g. oracle.properties. Any
		// failure to open or parse the file propagates to loadConnectionProperties, which falls
		// back to the static map. The stream is closed in finally even when load fails.
		File propertyFile = new File(databaseFolder, databaseName + ".properties");
		FileInputStream in = null;
		try {
			in = new FileInputStream(propertyFile);
			properties.load(in);
		} finally {
			IOUtils.close(new Closeable[] { in });
		}
	}

	private static JDBCConnectionPropertiesImpl loadConnectionProperties(String databaseName,
			Map<String, String> parameterValues, File databaseFolder) throws JDBCConfigurationException {

		Properties properties = new Properties();

		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("loadDatabaseProperties");
		}

		// Parameter-supplied configuration wins only when both keys are present; with just one of
		// them, the file or the static map is used and the dbconfig entries are ignored. Every
		// dbconfig. entry is copied with the prefix removed, e.g. dbconfig.jdbcurl becomes
		// jdbcurl, so any extra template key can be supplied the same way.
		if (parameterValues.containsKey("dbconfig.jdbcclass") && parameterValues.containsKey("dbconfig.jdbcurl")) {
			for (String parameterName : parameterValues.keySet()) {
				if (parameterName.startsWith("dbconfig.")) {
					properties.put(parameterName.substring("dbconfig.".length()), parameterValues.get(parameterName));
				}
			}
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("loadDatabasePropertiesFromParameters");
			}
		} else {
			try {
				loadDatabasePropertiesFromFile(properties, databaseName, databaseFolder);
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("loadDatabasePropertiesFromFile");
				}
			} catch (Exception e) {
				properties = PropertiesMap.get(databaseName);
				if (log.isEnabledFor(Level.WARN)) {
					log.warn("Cannot read JDBC properties file - fallback to use static configuration");
				}
			}
		}

		// The type comes from the parameter map, not from databaseName. A flavor is appended only
		// when the type has no ';' yet. Type db2 with flavor bigsql gives "db2;flavor=bigsql" and
		// BIGSQL, while type "db2;flavor=dashdb" ignores any flavor.
		DBTYPE dbType = DBTYPE.fromString(parameterValues.get("db.databasetype"));
		if (
				(parameterValues.get("db.databaseflavor") != null) &&
				(parameterValues.get("db.databasetype") != null) &&
				(parameterValues.get("db.databasetype").indexOf(";") < 0)) {
			dbType = DBTYPE.fromString(
					parameterValues.get("db.databasetype") +
					";flavor=" +
					parameterValues.get("db.databaseflavor"));
		}
		JDBCConnectionPropertiesImpl propertiesImpl = null;

		// This is an unchecked IllegalArgumentException, not JDBCConfigurationException. It is
		// also thrown when a flavor is given for a type with no such combination, e.g. oracle with
		// flavor x, even though oracle alone is known.
		if (dbType == null) {
			throw new IllegalArgumentException("Unsupported or missing database type: "
					+ parameterValues.get("db.databasetype") + ", flavor: " + parameterValues.get("db.databaseflavor"));
		}

		// Every current DBTYPE constant has a case, so the default branch is reached only if a
		// constant is added without a matching case. Most types share the generic implementation,
		// while Oracle, BigSQL, Hive and DashDB get their own classes. Hive alone receives the map
		// returned by HiveJDBCConnectionPropertiesImpl.getExtendedNameValuePairs instead of
		// parameterValues itself.
		switch (dbType) {
		case DB2:
		case TERADATA:
		case SQLSERVER:
		case NETEZZA:
		case MYSQL:
		case SYBASEIQ:
		case GREENPLUM:
		case AMAZONREDSHIFT:
			propertiesImpl = new JDBCConnectionPropertiesImpl(databaseName, properties, parameterValues);
			break;
		case ORACLE:
			propertiesImpl = new OracleJDBCConnectionPropertiesImpl(databaseName, properties, parameterValues);
			break;
		case BIGSQL:
			propertiesImpl = new BigSQLJDBCConnectionPropertiesImpl(databaseName, properties, parameterValues);
			break;
		case HIVE:
			propertiesImpl = new HiveJDBCConnectionPropertiesImpl(databaseName, properties,
					HiveJDBCConnectionPropertiesImpl.getExtendedNameValuePairs(parameterValues));
			break;
		case DASHDB:
			propertiesImpl = new DashDBJDBCConnectionPropertiesImpl(databaseName, properties, parameterValues);
			break;
		default:
			throw new IllegalStateException();
		}

		return propertiesImpl;
	}
}
