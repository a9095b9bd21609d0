package com.qualara.ae.transform.sql.reader;

import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The "sql" data source: a table (db.tablename) or a query (db.fallback.sql) of a database given by
 * its connection settings (db.*), read as a SqlLocInfo.
 */
public class DatabaseDataReadProvider implements DataReadProvider {

	public List<LocInfo> getLocations(ReadData readData) {
		return Collections.<LocInfo> singletonList(buildLoc(readData, null, null));
	}

	/**
	 * The location of the read's attributes, with the dependencies (e.g. db.fallback.sql) over them.
	 */
	public LocInfo buildLoc(ReadData readData, String branch, Properties dependencies) {
		Map<String, String> attrs = new HashMap<String, String>(readData.getAttributes());
		if (dependencies != null) {
			for (String name : dependencies.stringPropertyNames()) {
				attrs.put(name, dependencies.getProperty(name));
			}
		}
		return new SqlLocInfo(branch, attrs).withUser(readData.getUser());
	}

	/**
	 * The database read component: driver, connection and the statement that reads the location.
	 */
	public ComponentCode createComponentCode(ReadData readData) {
		final SqlLocInfo loc = (SqlLocInfo) buildLoc(readData, null, null);
		final String sql = loc.getFallBackSql() != null ? loc.getFallBackSql() : "SELECT * FROM " + loc.getTableName();
		return new InputDataComponent(new StreamComponent() {
			{
				moduleId = "dbcomponent";
				componentId = "dbcomponent";
				parameters = new Parameters(Parameter.makeStringParam("driver", loc.getDriverClass()),
						Parameter.makeStringParam("connection", loc.getDriverUrl()),
						Parameter.makeStringParam("sqlStatement", sql));
			}
		}, loc);
	}

	public DataModel getOutputDataModel(ReadData readData) {
		return readData.getDataModel();
	}
}
