package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * PostgreSQL: the partitions are the tables that inherit from the table (the table itself is read
 * ONLY for the rows it holds).
 */
public class PostgresqlPartitionHelper extends PartitionHelper {

	public PostgresqlPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected List<String> rangePartitionQueries(String table) throws SQLException {
		List<String> children = queryStrings("SELECT quote_ident(n.nspname) || '.' || quote_ident(c.relname) FROM pg_inherits i"
				+ " JOIN pg_class c ON c.oid = i.inhrelid JOIN pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE i.inhparent = CAST(? AS regclass) ORDER BY 1", table);
		if (children.isEmpty()) {
			return null;
		}
		List<String> queries = new ArrayList<String>();
		queries.add("SELECT * FROM ONLY " + table);
		for (String child : children) {
			queries.add("SELECT * FROM " + child);
		}
		return queries;
	}
}
