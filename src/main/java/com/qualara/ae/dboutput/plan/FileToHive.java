/*
 * Loads the files under a path into the Hive target table. run drops the table when overwrite is
 * set and creates it from the data models if it is absent. It then reads the table's Hive
 * description and defines a temporary external table with the same columns over the source
 * location, and copies its rows across with INSERT ... SELECT *. The statement and the connection
 * from the target factory are released in finally, even when a step fails.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.OutputPlan;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.HiveDescUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.UUID;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileToHive extends OutputPlan {

	private static Logger log = LogManager.getLogger(FileToHive.class);

	final Path source;
	final Collection<DataModel> dataModels;
	final DatabaseOutput target;

	public FileToHive(Path source, Collection<DataModel> dataModels, DatabaseOutput target) {
		this.source = source;
		this.dataModels = dataModels;
		this.target = target;
	}

	@Override
	public void run(ProgressCallback progress) throws SQLException {
		ConnectionFactory dstFactory = target.getConnectionFactory();
		Connection dstConn = dstFactory.getConnection();
		Statement stat = null;
		try {
			String targetTable = target.getTargetTableName();
			target.dropTableIfNeeded();

			// After an overwrite drop this check fails, so the table is recreated from the data
			// models; otherwise an existing table is kept.
			if (!target.getStoreOperation().isExistTable()) {
				target.getStoreOperation().createTable(dataModels);
			}

			// Read after any creation, so the columns of the temporary table match the table that
			// actually exists.
			HiveDescUtil.HiveDesc desc = HiveDescUtil.fetchHiveDesc(dstConn, targetTable);
			stat = dstConn.createStatement();

			// A random UUID with dashes turned into underscores gives each run its own
			// identifier-safe table name.
			String tableName = "temp_" + UUID.randomUUID().toString().replace('-', '_');

			StringBuilder createSql = new StringBuilder("CREATE TEMPORARY EXTERNAL TABLE ");
			createSql.append(tableName);
			createSql.append(' ');
			createSql.append(desc.getColumns());
			createSql.append(" LOCATION '");
			createSql.append(source.asAbsolute().asString());
			createSql.append('\'');

			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + createSql.toString());
			}
			stat.executeUpdate(createSql.toString());

			// Lets the INSERT, which has no PARTITION clause, fill a partitioned target's
			// partition columns from the selected rows. A failed SET is only logged.
			setGlobalConf(stat, "hive.exec.dynamic.partition", Boolean.TRUE);
			setGlobalConf(stat, "hive.exec.dynamic.partition.mode", "nonstrict");

			StringBuilder insertSql = new StringBuilder("INSERT INTO TABLE ");
			insertSql.append(targetTable);
			insertSql.append(" SELECT * FROM ");
			insertSql.append(tableName);

			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + insertSql.toString());
			}
			stat.executeUpdate(insertSql.toString());
		} finally {
			closeQuietly(stat);
			dstFactory.release(dstConn);
		}
	}

	/**
	 * Runs "SET conf=value" in the statement's session. A failure is logged as a warning and not
	 * thrown, so the load carries on.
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
