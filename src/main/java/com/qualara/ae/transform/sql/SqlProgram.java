package com.qualara.ae.transform.sql;

import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.sql.api.SqlInsert;
import com.qualara.ae.sql.api.SqlStatement;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.pushback.generators.Destination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL a chain of push-back steps makes: each step's statement by its name ("write" holds the
 * insert of the result), the source's connection settings, the destination and its data models.
 */
public class SqlProgram {

	Map<String, String> sourceInfo;
	Destination.DestinationInfo destinationInfo;
	Collection<DataModel> dataModels;
	PushBackGenerator lastPBG;
	LinkedHashMap<String, SqlStatement> statements = new LinkedHashMap<String, SqlStatement>();

	public Destination.DestinationInfo getDestinationInfo() {
		return destinationInfo;
	}

	public Map<String, SqlStatement> getSqlStatement() {
		return statements;
	}

	/**
	 * The statements in order. The write's insert is given as its query when the result goes to
	 * files, since only the query runs then.
	 */
	public List<String> toSqls() {
		List<String> sqls = new ArrayList<String>();
		boolean toDatabase = destinationInfo != null && "sql".equals(destinationInfo.getType());
		for (SqlStatement s : statements.values()) {
			if (s != null) {
				sqls.add(s instanceof SqlInsert && !toDatabase ? ((SqlInsert) s).getSqlQuery().asSql() : s.asSql());
			}
		}
		return sqls;
	}

	/** The connections of the source database. */
	public ConnectionFactory getConnectionFactory() {
		return ConnectionFactory.getConnectionFactory(sourceInfo);
	}
}
