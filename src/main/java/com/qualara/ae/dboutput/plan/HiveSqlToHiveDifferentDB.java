/*
 * Copies a Hive query result into a Hive table in another database. run writes the data model over
 * the source connection and drops the target table if overwrite is set. It then first tries the
 * inherited INSERT or CTAS, with the query text run on a target connection. If that throws
 * SQLException, moveDataViaFilesystem has the source write the result into tempPath and the target
 * read it back. Partitioned tables go through a temporary external table, and other tables through
 * LOAD DATA.
 */
package com.qualara.ae.dboutput.plan;

import com.qualara.ae.dboutput.DatabaseOutput;
import com.qualara.ae.dboutput.ProgressCallback;
import com.qualara.ae.dboutput.util.HiveDescUtil;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HiveSqlToHiveDifferentDB extends HiveSqlToHive {

	private static Logger log = LogManager.getLogger(HiveSqlToHiveDifferentDB.class);

	/**
	 * Directory shared by both sides: the source export overwrites it and the target import reads
	 * from it.
	 */
	final Path tempPath;

	public HiveSqlToHiveDifferentDB(Map<String, String> source, String sql, Collection<DataModel> dataModels,
			Path tempPath, DatabaseOutput output) {
		super(source, sql, dataModels, output);
		this.tempPath = tempPath;
	}

	@Override
	public void run(ProgressCallback progress) throws SQLException {
		// The source connection is used for the data model and the fallback export. Both connections
		// are released in the finally block.
		ConnectionFactory srcFactory = ConnectionFactory.getConnectionFactory(source);
		Connection srcConn = srcFactory.getConnection();

		ConnectionFactory dstFactory = output.getConnectionFactory();
		Connection dstConn = dstFactory.getConnection();

		try {
			// output data model ~ 10%
			this.outputDataModel(srcConn, sql);
			progress.onProgress(0.1f);

			// drop the table if necessary ~ 10%
			boolean overwrite = output.dropTableIfNeeded();
			progress.onProgress(0.2f);

			try {
				// try to insert data remotely
				this.insertData(dstConn, sql, overwrite);
			} catch (SQLException e) {
				if (log.isEnabled(Level.INFO)) {
					log.info("Failed to write data directly. Try move data via file system.", e);
				}

				// if this doesn't work, try to move data via file system
				moveDataViaFilesystem(srcConn, sql, overwrite);
			}
		} finally {
			srcFactory.release(srcConn);
			dstFactory.release(dstConn);
		}
	}

	/**
	 * Takes its own target connection from the factory, separate from the one run holds. With
	 * overwrite, run already dropped the table, so it is created here from the data models without
	 * checking existence first.
	 */
	private void moveDataViaFilesystem(Connection conn, String sql, boolean overwrite) throws SQLException {
		ConnectionFactory dstFactory = output.getConnectionFactory();
		Connection dstConn = dstFactory.getConnection();
		String targetTable = output.getTargetTableName();

		try {
			// create the table if not exist
			if (overwrite || !output.getStoreOperation().isExistTable()) {
				output.getStoreOperation().createTable(dataModels);
			}

			// fetch the table descriptor
			HiveDescUtil.HiveDesc desc = HiveDescUtil.fetchHiveDesc(dstConn, targetTable);

			// export the source data to temporary location
			if (desc.isPartitioned()) {
				outputToFile(conn, sql);
				createTempTableAndInsert(dstConn, targetTable, tempPath, desc);
			} else {
				outputToFile(conn, sql, desc);
				loadFromPath(dstConn, targetTable, tempPath);
			}
		} finally {
			dstFactory.release(dstConn);
		}
	}

	private void outputToFile(Connection conn, String sql) throws SQLException {
		outputToFile(conn, sql, null);
	}

	/**
	 * INSERT OVERWRITE DIRECTORY replaces what is in tempPath. Example: with desc, "SELECT * FROM
	 * t" becomes INSERT OVERWRITE DIRECTORY '<tempPath>' ROW FORMAT <fmt> STORED AS <store> SELECT
	 * * FROM t.
	 */
	private void outputToFile(Connection conn, String sql, HiveDescUtil.HiveDesc desc) throws SQLException {
		StringBuilder outputSql = new StringBuilder("INSERT OVERWRITE DIRECTORY '");
		outputSql.append(tempPath.asAbsolute().asString());
		outputSql.append("' ");

		if (desc != null) {
			outputSql.append("ROW FORMAT ");
			outputSql.append(desc.getRowFormat());
			outputSql.append(" STORED AS ");
			outputSql.append(desc.getStoreAs());
			outputSql.append(' ');
		}

		outputSql.append(sql);

		Statement stat = null;
		try {
			stat = conn.createStatement();
			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + outputSql.toString());
			}

			stat.execute(outputSql.toString());
		} finally {
			closeQuietly(stat);
		}
	}

	/**
	 * Maps the exported files as a session-scoped temporary external table with the target's
	 * columns, enables dynamic partitioning, then copies every row into the target so partition
	 * values come from the data.
	 */
	private void createTempTableAndInsert(Connection conn, String table, Path path, HiveDescUtil.HiveDesc desc)
			throws SQLException {
		Statement stat = null;
		try {
			stat = conn.createStatement();
			String tableName = "temp_" + UUID.randomUUID().toString().replace('-', '_');

			StringBuilder createSql = new StringBuilder("CREATE TEMPORARY EXTERNAL TABLE ");
			createSql.append(tableName);
			createSql.append(' ');
			createSql.append(desc.getColumns());
			createSql.append(" LOCATION '");
			createSql.append(path.asAbsolute().asString());
			createSql.append('\'');

			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + createSql.toString());
			}
			stat.executeUpdate(createSql.toString());

			setGlobalConf(stat, "hive.exec.dynamic.partition", Boolean.TRUE);
			setGlobalConf(stat, "hive.exec.dynamic.partition.mode", "nonstrict");

			StringBuilder insertSql = new StringBuilder("INSERT INTO TABLE ");
			insertSql.append(table);
			insertSql.append(" SELECT * FROM ");
			insertSql.append(tableName);

			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + insertSql.toString());
			}
			stat.executeUpdate(insertSql.toString());
		} finally {
			closeQuietly(stat);
		}
	}

	/**
	 * LOAD DATA INPATH without LOCAL moves the exported files from tempPath into the table's
	 * storage rather than copying them.
	 */
	private void loadFromPath(Connection conn, String table, Path path) throws SQLException {
		StringBuilder loadSql = new StringBuilder("LOAD DATA INPATH '");
		loadSql.append(path.asAbsolute().asString());
		loadSql.append("' INTO TABLE ");
		loadSql.append(table);

		Statement stat = null;
		try {
			stat = conn.createStatement();
			if (log.isEnabled(Level.INFO)) {
				log.info("Execute Hive sql: " + loadSql.toString());
			}
			stat.executeUpdate(loadSql.toString());
		} finally {
			closeQuietly(stat);
		}
	}
}
