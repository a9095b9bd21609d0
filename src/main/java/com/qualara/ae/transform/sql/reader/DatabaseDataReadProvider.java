package com.qualara.ae.transform.sql.reader;

import com.qualara.ae.asl.exception.EvaluationException;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocMsg;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The "sql" data source: a table (db.tablename) or a query (db.fallback.sql) of a database given by
 * its connection settings (db.*), read as a SqlLocInfo, with its data model known as the plan is
 * made.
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
		final String sql = select(loc);
		return new InputDataComponent(new StreamComponent() {
			{
				moduleId = "dbcomponent";
				componentId = "dbcomponent";
				parameters = new Parameters(Parameter.makeStringParam("driver", loc.getDriverClass()),
						Parameter.makeStringParam("connection", loc.getDriverUrl()),
						Parameter.makeStringParam("sqlStatement", sql));
			}
		}, Collections.<LocInfo> singletonList(loc), readData.getDataModel() != null ? readData.getDataModel() : tableModel(loc));
	}

	/** The read's data model if it has one, else that of the location's table or query. */
	public DataModel getOutputDataModel(ReadData readData) {
		return readData.getDataModel() != null ? readData.getDataModel() : tableModel((SqlLocInfo) buildLoc(readData, null, null));
	}

	private static String select(SqlLocInfo loc) {
		return loc.getFallBackSql() != null ? loc.getFallBackSql() : "SELECT * FROM " + loc.getTableName();
	}

	/**
	 * The data model of the location's table (or query), from the result of the query run for at
	 * most one row: every driver describes an executed query (hive-jdbc describes no prepared one).
	 */
	public static DataModel tableModel(SqlLocInfo loc) {
		ConnectionFactory factory = ConnectionFactory.getConnectionFactory(loc.getAttributes());
		Connection conn = factory.getConnection();
		try (Statement st = conn.createStatement()) {
			st.setMaxRows(1);
			return DataModelUtil.makeDataModel(st.executeQuery(select(loc)).getMetaData(), loc.getDBType(), null);
		} catch (SQLException e) {
			throw new EvaluationException(new LocMsg(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID, e.getMessage()), e);
		} finally {
			factory.release(conn);
		}
	}
}
