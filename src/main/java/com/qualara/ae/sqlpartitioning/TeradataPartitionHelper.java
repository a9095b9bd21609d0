package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Teradata: splits by AMP (the AMP of each row's hash); it has no OFFSET, so row pages are not used.
 */
public class TeradataPartitionHelper extends PartitionHelper {

	public TeradataPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected List<String> storageQueries(String table, int count) {
		List<String> queries = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			queries.add("SELECT * FROM " + table + " WHERE MOD(HASHAMP(HASHBUCKET(HASHROW(*))), " + count + ") = " + i);
		}
		return queries;
	}

	@Override
	protected List<String> limitOffsetQueries(String table, int count) {
		return null;
	}
}
