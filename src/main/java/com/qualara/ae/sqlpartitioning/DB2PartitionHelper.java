package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;

/**
 * DB2 (and its flavors): pages with OFFSET ... FETCH NEXT.
 */
public class DB2PartitionHelper extends PartitionHelper {

	public DB2PartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected String pageQuery(String select, String orderBy, long offset, long rows) {
		return select + " ORDER BY " + orderBy + " OFFSET " + offset + " ROWS FETCH NEXT " + rows + " ROWS ONLY";
	}
}
