package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Netezza: splits by data slice (the DATASLICEID of each row); LIMIT/OFFSET paging.
 */
public class NetezzaPartitionHelper extends PartitionHelper {

	public NetezzaPartitionHelper(Connection connection) {
		super(connection);
	}

	@Override
	protected List<String> storageQueries(String table, int count) {
		List<String> queries = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			queries.add("SELECT * FROM " + table + " WHERE MOD(DATASLICEID, " + count + ") = " + i);
		}
		return queries;
	}
}
