package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * MySQL and MariaDB: the partitions of information_schema, read with PARTITION (name); names are
 * quoted with backquotes.
 */
public class MysqlPartitionHelper extends PartitionHelper {

	public MysqlPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected List<String> rangePartitionQueries(String table) throws SQLException {
		String[] name = catalogName(table);
		List<String> partitions = queryStrings("SELECT PARTITION_NAME FROM information_schema.PARTITIONS WHERE TABLE_SCHEMA = "
				+ (name[0] == null ? "DATABASE()" : "?") + " AND TABLE_NAME = ? AND PARTITION_NAME IS NOT NULL"
				+ " ORDER BY PARTITION_ORDINAL_POSITION", name[0] == null ? new String[] { name[1] } : name);
		List<String> queries = new ArrayList<String>();
		for (String partition : partitions) {
			queries.add("SELECT * FROM " + table + " PARTITION (" + quote(partition) + ")");
		}
		return queries;
	}

	@Override
	protected String quote(String name) {
		return "`" + name + "`";
	}
}
