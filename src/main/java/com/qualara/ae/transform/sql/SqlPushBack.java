package com.qualara.ae.transform.sql;

import com.qualara.ae.sql.api.SqlStatement;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.code.PushBack;

import java.util.Collection;

/**
 * The SQL a push-back step gives: its statement, the database it runs in and the data models of
 * its result.
 */
public class SqlPushBack implements PushBack {

	private final String name;
	private final DatabaseInfo databaseInfo;
	private final SqlStatement query;
	private final Collection<DataModel> dataModels;

	public SqlPushBack(String name, DatabaseInfo databaseInfo, SqlStatement query, Collection<DataModel> dataModels) {
		this.name = name;
		this.databaseInfo = databaseInfo;
		this.query = query;
		this.dataModels = dataModels;
	}

	public String getName() {
		return name;
	}

	public DatabaseInfo getDatabaseInfo() {
		return databaseInfo;
	}

	public SqlStatement getQuery() {
		return query;
	}

	public Collection<DataModel> getDataModel() {
		return dataModels;
	}
}
