/*
 * Runs a Hive query and writes its result into a Hive table over the same connection. run opens a
 * connection from the source settings and writes the data model derived from the query's result
 * metadata. It then drops the target table if overwrite is set, and either inserts into the
 * existing table or creates it with CREATE TABLE AS, reporting progress at 0.1, 0.2 and 1.
 * HiveSqlToHiveDifferentDB reuses outputDataModel, insertData and setGlobalConf with other
 * connections.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.DataModelUtil;
import com.qualara.ae.dboutput.util.HiveDescUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.datamodel.DataModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HiveSqlToHive extends OutputPlan {

	private static Logger log = LogManager.getLogger(HiveSqlToHive.class);

	protected final Map<String, String> source;
	protected final String sql;
	protected final Collection<DataModel> dataModels;
	protected final DatabaseOutput output;

	public HiveSqlToHive(Map<String, String> source, String sql, Collection<DataModel> dataModels,
			DatabaseOutput output) {
		this.source = source;
		this.sql = sql;
		this.dataModels = dataModels;
		this.output = output;
	}

	@Override
	public void run(ProgressCallback progress) throws SQLException {
		// Only the source settings are used; the target table name is resolved from the output but
		// written through this source connection.
		ConnectionFactory factory = ConnectionFactory.getConnectionFactory(source);
		Connection conn = factory.getConnection();
		try {
			// output data model ~ 10%
			this.outputDataModel(conn, sql);
			progress.onProgress(0.1f);

			// drop the table if necessary ~ 10%
			boolean overwrite = output.dropTableIfNeeded();
			progress.onProgress(0.2f);

			// insert the data
			this.insertData(conn, sql, overwrite);
			progress.onProgress(1f);
		} finally {
			factory.release(conn);
		}
	}

	/**
	 * Executes the whole query only to read its result metadata; no rows are fetched before the
	 * result set is closed. The model is built for "hive" from that metadata and the given data
	 * models.
	 */
	protected DataModel outputDataModel(Connection conn, String sql) throws SQLException {
		Statement stat = null;
		ResultSet rs = null;
		ResultSetMetaData meta = null;
		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			meta = rs.getMetaData();

			DataModel dm = DataModelUtil.makeDataModel(meta, "hive", dataModels);
			if (!output.storeDataModel(dm)) {
				// Turns a failed data model write into an SQLException with no message, which is
				// logged below and stops run before any table is dropped.
				throw new SQLException();
			}
			return dm;
		} catch (SQLException e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("Error while output the data model", e);
			}
			throw e;
		} finally {
			closeQuietly(rs);
			closeQuietly(stat);
		}
	}

	/**
	 * Inserts only when overwrite is false and the table exists; every other case uses CREATE
	 * TABLE AS. Example: overwrite true means the table was just dropped, so CTAS rebuilds it from
	 * the query, and overwrite false with no table also takes CTAS.
	 */
	protected void insertData(Connection conn, String sql, boolean overwrite) throws SQLException {
		String targetTable = output.getTargetTableName();
		Statement stat = null;

		try {
			// sql is appended as-is after the table clause, so it must be a SELECT whose columns
			// fit the target table.
			if (!overwrite && output.getStoreOperation().isExistTable()) {
				HiveDescUtil.HiveDesc desc = HiveDescUtil.fetchHiveDesc(conn, targetTable);

				stat = conn.createStatement();
				StringBuilder insertTable = new StringBuilder();

				// For partitioned tables, dynamic partitioning is enabled so the PARTITION clause
				// can take its values from the query's columns.
				if (desc.isPartitioned()) {
					setGlobalConf(stat, "hive.exec.dynamic.partition", Boolean.TRUE);
					setGlobalConf(stat, "hive.exec.dynamic.partition.mode", "nonstrict");

					insertTable.append("INSERT INTO TABLE ");
					insertTable.append(targetTable);
					insertTable.append(" PARTITION (");
					insertTable.append(desc.getPartitions());
					insertTable.append(") ");
					insertTable.append(sql);
				} else {
					insertTable.append("INSERT INTO TABLE ");
					insertTable.append(targetTable);
					insertTable.append(" ");
					insertTable.append(sql);
				}

				String sqlToExecute = insertTable.toString();
				if (log.isEnabled(Level.INFO)) {
					log.info("Execute Hive sql: " + sqlToExecute);
				}
				stat.executeUpdate(sqlToExecute);
			} else {
				StringBuilder createTable = new StringBuilder("CREATE TABLE ");
				createTable.append(targetTable);
				createTable.append(" AS ");
				createTable.append(sql);

				stat = conn.createStatement();
				String sqlToExecute = createTable.toString();
				if (log.isEnabled(Level.INFO)) {
					log.info("Execute Hive sql: " + sqlToExecute);
				}
				stat.executeUpdate(sqlToExecute);
			}
		} finally {
			closeQuietly(stat);
		}
	}

	/**
	 * Runs "SET conf=value" in the statement's session. A failure is logged as a warning only, so
	 * the insert still runs.
	 */
	protected void setGlobalConf(Statement stat, String conf, Object value) {
		try {
			String sql = String.format("SET %s=%s", conf, value.toString());
			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + sql);
			}
			stat.execute(sql);
		} catch (SQLException e) {
			if (log.isEnabled(Level.WARN)) {
				log.warn("Failed to set " + conf, e);
			}
		}
	}
}
