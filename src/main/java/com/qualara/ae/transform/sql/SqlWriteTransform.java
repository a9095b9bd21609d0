package com.qualara.ae.transform.sql;

import com.qualara.ae.sql.api.SqlInsert;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.generators.Destination;

import java.util.Collection;

/**
 * The SQL of the write step: the insert of the result, with the destination it goes to.
 */
public class SqlWriteTransform extends SqlPushBack {

	private final Destination.DestinationInfo destinationInfo;

	public SqlWriteTransform(String name, DatabaseInfo databaseInfo, SqlInsert insert, Collection<DataModel> dataModels,
			Destination.DestinationInfo destinationInfo) {
		super(name, databaseInfo, insert, dataModels);
		this.destinationInfo = destinationInfo;
	}

	public Destination.DestinationInfo getDestinationInfo() {
		return destinationInfo;
	}
}
