package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;

/**
 * Sybase IQ: pages with TOP n START AT m.
 */
public class SybaseiqPartitionHelper extends PartitionHelper {

	public SybaseiqPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected String pageQuery(String select, String orderBy, long offset, long rows) {
		return "SELECT TOP " + rows + " START AT " + (offset + 1) + select.substring("SELECT".length()) + " ORDER BY " + orderBy;
	}
}
