/*
 * Chooses and supports the plan that writes a SQL result or a file into a target database
 * described by a key/value map. The from methods compare the db.* entries of target and source to
 * pick a Hive-to-Hive, cross-database, same-database or file-loading plan, and pass this object
 * into it. The plans then call back here for the target table name, the lazily built store
 * operation and connection factory, the optional table drop and the data model file. Only the
 * four-argument constructor sets dmLocation, overwrite and the export path; with the map-only
 * constructor storeDataModel writes nothing and dropTableIfNeeded never drops.
 */
package com.qualara.ae.dboutput;

import com.qualara.ae.dboutput.plan.FileToHive;
import com.qualara.ae.dboutput.plan.HiveSqlToHive;
import com.qualara.ae.dboutput.plan.HiveSqlToHiveDifferentDB;
import com.qualara.ae.dboutput.plan.SqlToDifferentDB;
import com.qualara.ae.dboutput.plan.SqlToHive;
import com.qualara.ae.dboutput.plan.SqlToSameDB;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.DBStoreOperation;
import com.qualara.ae.helpers.db.SqlQuirks;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.pushback.PushBackRunner;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseOutput {

	private static Logger log = LogManager.getLogger(DatabaseOutput.class);

	/**
	 * Keys read from both the target and the source maps; the same spellings are repeated in
	 * OrcOutput.
	 */
	public static final String DATABASETYPE_PARAMETER = "db.databasetype";
	public static final String SERVERNAME_PARAMETER = "db.servername";
    public static final String SERVERPORT_PARAMETER = "db.serverport";
    public static final String DATABASENAME_PARAMETER = "db.databasename";
    public static final String TABLENAME_PARAMETER = "db.tablename";
	/**
	 * Key for the action taken when a batch fails; getBatchAction falls back to "ignore" when it
	 * is absent.
	 */
	public static final String ACTIONONBATCHFAIL_PARAMETER = "actionOnBatchFail";

	/**
	 * Built on the first getStoreOperation call and then reused, so every plan sharing this output
	 * checks, creates and drops the table through one instance.
	 */
	private DBStoreOperation dbStoreOperation = null;
	/**
	 * Built on the first getConnectionFactory call from the target map and then reused by every
	 * plan that writes to the target.
	 */
	private ConnectionFactory factory = null;

	/**
	 * Target connection settings keyed by the *_PARAMETER constants; they also carry the
	 * batch-failure action.
	 */
	final Map<String, String> target;
	/**
	 * File that storeDataModel writes the data model XML to; null means nothing is written.
	 */
	final Path dmLocation;
	final boolean overwrite;
	final PushBackRunner.RunnerContext context;
	/**
	 * Per-execution temporary location with an "exportfiles-<user name>" part, handed only to
	 * HiveSqlToHiveDifferentDB as its export directory.
	 */
	final Path tempPath;

	/**
	 * Leaves context and tempPath null, so a plan that needs the export directory gets null from
	 * this instance.
	 */
	public DatabaseOutput(Map<String, String> target) {
		this.target = target;
		this.dmLocation = null;
		this.overwrite = false;
		this.context = null;
		this.tempPath = null;
	}

	/**
	 * context must be non-null, because the export path is derived from its context path,
	 * execution id and user during construction.
	 */
	public DatabaseOutput(Map<String, String> target, Path dmLocation, boolean overwrite,
			PushBackRunner.RunnerContext context) {
		this.target = target;
		this.dmLocation = dmLocation;
		this.overwrite = overwrite;
		this.context = context;
		this.tempPath = OrchestratorUtils
				.makeFullTempLocation(this.context.getContextPath(), this.context.getExecutionId())
				.appendPart("exportfiles-" + context.getUser().getName());
	}

	/**
	 * Example: a hive target with database a and a hive source with database b give
	 * HiveSqlToHiveDifferentDB. A hive target with a non-hive source gives SqlToHive. A target
	 * with no type throws. The "hive" match ignores case, so "HIVE" also counts.
	 */
	public OutputPlan from(Map<String, String> source, String sql, Collection<DataModel> dataModels) {
		String targetType = target.get(DATABASETYPE_PARAMETER);
		if ("hive".equalsIgnoreCase(targetType)) {
			String sourceType = source.get(DATABASETYPE_PARAMETER);

			if ("hive".equalsIgnoreCase(sourceType)) {
				String targetDB = target.get(DATABASENAME_PARAMETER);
				String sourceDB = source.get(DATABASENAME_PARAMETER);
				if (targetDB == null || sourceDB == null) {
					throw new IllegalArgumentException(DATABASENAME_PARAMETER);
				}
				// Hive to Hive is decided by database name alone; server and port are not compared
				// on this branch.
				if (targetDB.equals(sourceDB)) {
					return new HiveSqlToHive(source, sql, dataModels, this);
				} else {
					return new HiveSqlToHiveDifferentDB(source, sql, dataModels, tempPath, this);
				}
			} else if (sourceType != null) {
				return new SqlToHive(source, sql, dataModels, context, this);
			}

			// Reached only when the source has no database type.
			throw new IllegalArgumentException(DATABASETYPE_PARAMETER);
		} else if (targetType != null) {
			// A missing type, server, port or name in source counts as a different database, so
			// the rows are copied across by SqlToDifferentDB.
			if (isSameDBInfo(target, source)) {
				return new SqlToSameDB(source, sql, dataModels, this);
			} else {
				return new SqlToDifferentDB(source, sql, dataModels, this);
			}
		}

		throw new IllegalArgumentException(DATABASETYPE_PARAMETER);
	}

	/**
	 * Loads files at a path rather than a query result; only a hive target, in any letter case, is
	 * accepted.
	 */
	public OutputPlan from(Path source, Collection<DataModel> dataModels) {
		String targetType = target.get(DATABASETYPE_PARAMETER);
		if ("hive".equalsIgnoreCase(targetType)) {
			return new FileToHive(source, dataModels, this);
		}

		// at the moment we only support the Hive
		throw new IllegalArgumentException("Only support Hive");
	}

	private boolean isSameDBInfo(Map<String, String> target, Map<String, String> source) {
		String sourceDbType = source.get(DATABASETYPE_PARAMETER);
		String sourceDbServer = source.get(SERVERNAME_PARAMETER);
		String sourceDbPort = source.get(SERVERPORT_PARAMETER);
		String sourceDbName = source.get(DATABASENAME_PARAMETER);
		String destinationDbType = target.get(DATABASETYPE_PARAMETER);
		String destinationDbServer = target.get(SERVERNAME_PARAMETER);
		String destinationDbPort = target.get(SERVERPORT_PARAMETER);
		String destinationDbName = target.get(DATABASENAME_PARAMETER);

		// Exact, case-sensitive string comparison, so "localhost" and "LOCALHOST", or "5432" and
		// "05432", count as different databases, and so does a value missing from source.
		return sourceDbType != null && sourceDbServer != null && sourceDbPort != null && sourceDbName != null
				&& sourceDbType.equals(destinationDbType) && sourceDbServer.equals(destinationDbServer)
				&& sourceDbPort.equals(destinationDbPort) && sourceDbName.equals(destinationDbName);
	}

	/**
	 * Returns true without writing when no dmLocation is set, so callers treat that as success.
	 * HiveSqlToHive turns a false result into an SQLException. The output stream is closed in
	 * finally on both outcomes.
	 */
	public boolean storeDataModel(DataModel dataModel) {
		if (dmLocation != null) {
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			OutputStream out = new BufferedOutputStream(fs.createFile(dmLocation, true));
			try {

				XMLStreamWriter stream = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
				dataModel.write(stream);
				// Pushes the writer's pending XML into the buffered stream before IOUtils.close
				// runs in finally.
				stream.flush();
				return true;
			} catch (XMLStreamException e) {
				if (log.isEnabled(Level.ERROR)) {
					log.error("Failed to store data model",e );
				}
			} finally {
				IOUtils.close(out);
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the overwrite flag, not whether a drop happened, so it is true even when no table
	 * existed. The plans pass this value on as their overwrite argument.
	 */
	public boolean dropTableIfNeeded() {
		if (overwrite) {
			DBStoreOperation store = getStoreOperation();
			if (store.isExistTable()) {
				store.dropTable();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two store operations.
	 */
	public synchronized DBStoreOperation getStoreOperation() {
		if (dbStoreOperation == null) {
			dbStoreOperation = new DBStoreOperation(target);
		}
		return dbStoreOperation;
	}

	public String getBatchAction() {
		String batchActionValue = target.get(ACTIONONBATCHFAIL_PARAMETER);
		batchActionValue = batchActionValue != null
				? batchActionValue : "ignore";

		// The configured value or the "ignore" default both pass through StringUtils.unquote.
		return StringUtils.unquote(batchActionValue);
	}

	public String getTargetTableName() {
		String targetType = target.get(DATABASETYPE_PARAMETER);
		String database = target.get(DATABASENAME_PARAMETER);
		String table = target.get(TABLENAME_PARAMETER);
		// A dot after the first character marks the table as already qualified, so the database is
		// not prepended. Example: database sales, table orders gives "sales"."orders" when
		// quotable, sales.orders otherwise. Table x.orders gives "x"."orders" or x.orders. A null
		// table name throws NullPointerException.
		String fullName = table.indexOf('.') > 0
				? SqlQuirks.isQuotable(targetType) ? quotateQualified(table) : table
				: SqlQuirks.isQuotable(targetType) ?
					quotateString(database) + "." + quotateString(table) :
					database + "." + table;

		return fullName;
	}

	public synchronized ConnectionFactory getConnectionFactory() {
		if (factory == null) {
			factory = ConnectionFactory.getConnectionFactory(target);
		}
		return factory;
	}

	/**
	 * Splits on every dot with limit -1, so trailing empty parts are kept. Example: x.orders gives
	 * "x"."orders".
	 */
	private String quotateQualified(String name) {
		String[] parts = name.split("\\.", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = quotateString(parts[i]);
		}
		return String.join(".", parts);
	}

	/**
	 * Adds a double quote only at an end that lacks one, so "orders" and "orders (missing its
	 * closing quote) both become "orders", while a null name is returned unchanged.
	 */
	private String quotateString(String text) {
		if (text == null) {
			return text;
		}
		if (!text.endsWith("\"")) {
			text += "\"";
		}
		if (!text.startsWith("\"")) {
			text = "\"" + text;
		}
		return text;
	}
}
