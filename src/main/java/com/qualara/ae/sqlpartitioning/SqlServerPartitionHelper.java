/*
 * Keeps every base strategy and changes only the paging syntax each limitOffsetQueries page uses.
 */
package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;

/**
 * SQL Server: pages with OFFSET ... FETCH NEXT.
 */
public class SqlServerPartitionHelper extends PartitionHelper {

	public SqlServerPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected String pageQuery(String select, String orderBy, long offset, long rows) {
		// Offset 20 and rows 10 read rows 21 to 30 of the order.
		return select + " ORDER BY " + orderBy + " OFFSET " + offset + " ROWS FETCH NEXT " + rows + " ROWS ONLY";
	}
}
