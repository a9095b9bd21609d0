package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;

/**
 * Oracle (12c and later): pages with OFFSET ... FETCH NEXT.
 */
public class OraclePartitionHelper extends PartitionHelper {

	public OraclePartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected String pageQuery(String select, String orderBy, long offset, long rows) {
		return select + " ORDER BY " + orderBy + " OFFSET " + offset + " ROWS FETCH NEXT " + rows + " ROWS ONLY";
	}
}
