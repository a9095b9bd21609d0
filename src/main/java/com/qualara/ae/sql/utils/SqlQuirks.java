package com.qualara.ae.sql.utils;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * 
 * A set of methods for dealing with SQL quirks related to certain data sources.
 * 
 *
 */
public class SqlQuirks {
	/**
	 * Only static helpers; no instances are created.
	 */
	private SqlQuirks() {
	}

	// Object names are not quoted for MySQL, nor for Hive (whose double quotes make a string).
	public static boolean isQuotable(String databaseType) {
		// A null type is treated as quotable, since equalsIgnoreCase(null) is false.
		return !"mysql".equalsIgnoreCase(databaseType) && !"hive".equalsIgnoreCase(databaseType);
	}

	/**
	 * The database type is ignored; every type gets the same result.
	 */
	public static String getName(String databaseType, String name) {
		return name;
	}

	public static Date getDate(String databaseType, ResultSet resultSet, int columnIndex, Calendar calendar) throws SQLException {
		return resultSet.getDate(columnIndex, calendar);

	}

	public static Timestamp getTimestamp(String databaseType, ResultSet resultSet, int columnIndex, Calendar calendar) throws SQLException {
		return resultSet.getTimestamp(columnIndex, calendar);
	}
	
	// The primary type is the first entry of a semicolon-separated list.
	public static String getPrimaryDatabaseType(String databaseType) {
		// Throws on a null type; "db2;x" yields "db2", and a value without ';' is returned whole.
		String[]dbTypes = databaseType.split(";");
		return dbTypes[0];
	}
}
