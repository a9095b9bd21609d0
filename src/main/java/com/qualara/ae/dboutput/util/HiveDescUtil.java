package com.qualara.ae.dboutput.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a Hive table is made of from its DESCRIBE FORMATTED output: its columns, its
 * partition columns and its storage (SerDe, input and output formats).
 */
public class HiveDescUtil {

	/** A Hive table's description; a new one describes no table (no partitions). */
	public static class HiveDesc {
		private final List<String> columns = new ArrayList<>();
		private final List<String> partitions = new ArrayList<>();
		private String serde;
		private String inputFormat;
		private String outputFormat;

		public boolean isPartitioned() {
			return !partitions.isEmpty();
		}

		/** The partition column names, comma separated, in order. */
		public String getPartitions() {
			return String.join(", ", partitions);
		}

		/** The column list of a CREATE TABLE: every column (partition columns last) with its type. */
		public String getColumns() {
			return "(" + String.join(", ", columns) + ")";
		}

		public String getRowFormat() {
			return "SERDE '" + serde + "'";
		}

		public String getStoreAs() {
			return "INPUTFORMAT '" + inputFormat + "' OUTPUTFORMAT '" + outputFormat + "'";
		}
	}

	public static HiveDesc fetchHiveDesc(Connection conn, String table) throws SQLException {
		HiveDesc desc = new HiveDesc();
		try (Statement stat = conn.createStatement(); ResultSet rs = stat.executeQuery("DESCRIBE FORMATTED " + table)) {
			// Sections: the columns, "# Partition Information" with the partition columns, then
			// "# Detailed Table Information" and "# Storage Information" as "key:" value rows.
			int section = 0;
			while (rs.next()) {
				String name = trim(rs.getString(1));
				String value = trim(rs.getString(2));
				if (name.startsWith("#")) {
					if (name.startsWith("# Partition Information")) {
						section = 1;
					} else if (name.startsWith("# Detailed") || name.startsWith("# Storage")) {
						section = 2;
					}
					continue;
				}
				if (name.isEmpty()) {
					continue;
				}
				if (section < 2) {
					desc.columns.add(name + " " + value);
					if (section == 1) {
						desc.partitions.add(name);
					}
				} else if (name.equals("SerDe Library:")) {
					desc.serde = value;
				} else if (name.equals("InputFormat:")) {
					desc.inputFormat = value;
				} else if (name.equals("OutputFormat:")) {
					desc.outputFormat = value;
				}
			}
		}
		return desc;
	}

	/** "a, b" gives {"a", "b"}. */
	public static String[] splitColumns(String columns) {
		return columns.trim().isEmpty() ? new String[0] : columns.trim().split("\\s*,\\s*");
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
