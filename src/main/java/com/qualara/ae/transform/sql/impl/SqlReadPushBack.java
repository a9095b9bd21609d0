/*
 * Base of the read steps of a SQL push-back: the query runs over one database with one data model,
 * and each subclass gives the source it reads.
 */
package com.qualara.ae.transform.sql.impl;

import com.qualara.ae.sql.api.SqlQuery;
import com.qualara.ae.transform.sql.DatabaseInfo;
import com.qualara.ae.transform.sql.SqlPushBack;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.generators.Source;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The SQL of a read step, which also gives the source it reads.
 */
public abstract class SqlReadPushBack extends SqlPushBack {

	public SqlReadPushBack(String name, DatabaseInfo databaseInfo, SqlQuery query, DataModel dataModel) {
		// The one model goes into a modifiable ArrayList, not the fixed-size singleton list.
		super(name, databaseInfo, query, new ArrayList<DataModel>(Collections.singletonList(dataModel)));
	}

	public abstract Source.SourceInfo getSourceInfo();
}
