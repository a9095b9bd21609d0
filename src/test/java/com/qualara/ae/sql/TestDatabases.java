package com.qualara.ae.sql;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The connection settings of the test databases (databases.properties), by database type. */
public final class TestDatabases {

	/** A suffix for table names, so that test runs sharing the databases keep to their own tables. */
	public static final String RUN = "_" + Long.toString(System.nanoTime() & 0xffffffL, 36) + Long.toString(ProcessHandle.current().pid(), 36);

	public static Map<String, String> settings(String dbType) {
		Properties p = new Properties();
		try (InputStream in = TestDatabases.class.getResourceAsStream("/databases.properties")) {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> m = new HashMap<String, String>();
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith(dbType + ".")) {
				m.put(k.substring(dbType.length() + 1), p.getProperty(k));
			}
		}
		return m;
	}

	public static Connection connect(String dbType) throws Exception {
		Map<String, String> s = settings(dbType);
		String url = "jdbc:" + ("mysql".equals(dbType) ? "mariadb" : dbType) + "://" + s.get("db.servername") + ":"
				+ s.get("db.serverport") + "/" + s.get("db.databasename");
		return DriverManager.getConnection(url, s.get("db.username"), s.get("db.password"));
	}
}
