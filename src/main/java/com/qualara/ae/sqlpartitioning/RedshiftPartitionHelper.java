/*
 * Splits reads as the PostgreSQL helper does, but never by child tables, so the first strategy
 * tried is the primary key.
 */
package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Redshift: PostgreSQL paging, no table partitions.
 */
public class RedshiftPartitionHelper extends PostgresqlPartitionHelper {

	public RedshiftPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected List<String> rangePartitionQueries(String table) throws SQLException {
		// Null makes createQuerySplits move on to the next strategy.
		return null;
	}
}
