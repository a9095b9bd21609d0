package com.qualara.ae.helpers.db;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Per-database quirks of names and values (the rules of com.qualara.ae.sql.utils.SqlQuirks, plus
 * times and quoting a name for a type).
 */
public class SqlQuirks {

	private SqlQuirks() {
	}

	public static boolean isQuotable(String databaseType) {
		return com.qualara.ae.sql.utils.SqlQuirks.isQuotable(databaseType);
	}

	public static String getName(String databaseType, String name) {
		return com.qualara.ae.sql.utils.SqlQuirks.getName(databaseType, name);
	}

	public static String getPrimaryDatabaseType(String databaseType) {
		return com.qualara.ae.sql.utils.SqlQuirks.getPrimaryDatabaseType(databaseType);
	}

	public static Date getDate(String databaseType, ResultSet resultSet, int columnIndex, Calendar calendar) throws SQLException {
		return com.qualara.ae.sql.utils.SqlQuirks.getDate(databaseType, resultSet, columnIndex, calendar);
	}

	public static Time getTime(String databaseType, ResultSet resultSet, int columnIndex, Calendar calendar) throws SQLException {
		return resultSet.getTime(columnIndex, calendar);
	}

	public static Timestamp getTimestamp(String databaseType, ResultSet resultSet, int columnIndex, Calendar calendar) throws SQLException {
		return com.qualara.ae.sql.utils.SqlQuirks.getTimestamp(databaseType, resultSet, columnIndex, calendar);
	}

	/**
	 * The name as the database type writes a quoted name: backquotes for MySQL, double quotes otherwise.
	 */
	public static String quotateStringForDBType(String databaseType, String name) {
		return isQuotable(databaseType) ? "\"" + name + "\"" : "`" + name + "`";
	}
}
