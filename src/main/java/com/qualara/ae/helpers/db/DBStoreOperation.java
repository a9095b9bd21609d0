package com.qualara.ae.helpers.db;

import com.qualara.ae.sql.utils.SqlUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Creates, fills and drops the table named by db.tablename in the database of the settings given.
 * Its columns are the fields of the first data model given, named as the fields are.
 */
public class DBStoreOperation {

	private static final Logger log = Logger.getLogger(DBStoreOperation.class);

	private static final int BATCH_SIZE = 1000;

	private final Map<String, String> target;
	private final String dbType;

	public DBStoreOperation(Map<String, String> target) {
		this.target = target;
		this.dbType = target.get("db.databasetype");
	}

	private ConnectionFactory factory() {
		return ConnectionFactory.getConnectionFactory(target);
	}

	private String tableName() {
		String table = target.get("db.tablename");
		return SqlQuirks.isQuotable(dbType) ? SqlUtils.quotateTableName(table) : table;
	}

	private String columnName(String name) {
		return SqlQuirks.isQuotable(dbType) ? SqlUtils.quotateString(name) : SqlQuirks.quotateStringForDBType(dbType, name);
	}

	public boolean isExistTable() {
		Connection con = factory().getConnection();
		try (Statement st = con.createStatement()) {
			st.setMaxRows(1);
			st.executeQuery("SELECT * FROM " + tableName() + " WHERE 1 = 0").close();
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			factory().release(con);
		}
	}

	public void dropTable() {
		execute("DROP TABLE " + tableName());
	}

	/**
	 * Creates the table with a column for each field of the first data model.
	 */
	public void createTable(Collection<DataModel> dataModels) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName()).append(" (");
		boolean first = true;
		for (Field field : dataModels.iterator().next().getFields()) {
			sql.append(first ? "" : ", ").append(columnName(field.getName())).append(' ').append(columnType(field));
			first = false;
		}
		execute(sql.append(")").toString());
	}

	/**
	 * Inserts the rows of a query of the same database, creating the table first if needed.
	 */
	public void writeToTable(Collection<DataModel> dataModels, String sql) {
		if (!isExistTable()) {
			createTable(dataModels);
		}
		execute("INSERT INTO " + tableName() + " " + sql);
	}

	/**
	 * Inserts the rows of a result, in batches, creating the table first if needed. With batch
	 * action "ignore" a failed batch is logged and the next one goes on; otherwise it stops the
	 * writing.
	 */
	public void writeToTable(Collection<DataModel> dataModels, ResultSet rs, String batchAction, SqlProgress progress) throws SQLException {
		if (!isExistTable()) {
			createTable(dataModels);
		}
		int columns = rs.getMetaData().getColumnCount();
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName()).append(" VALUES (");
		for (int i = 0; i < columns; i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		sql.append(")");
		Connection con = factory().getConnection();
		try (PreparedStatement ps = con.prepareStatement(sql.toString())) {
			long rows = 0;
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					ps.setObject(i, rs.getObject(i));
				}
				ps.addBatch();
				if (++rows % BATCH_SIZE == 0) {
					executeBatch(ps, batchAction);
					progress.onProgress(rows);
				}
			}
			executeBatch(ps, batchAction);
			progress.onProgress(rows);
		} finally {
			factory().release(con);
		}
	}

	/** The insert of one row of the given number of columns, with a parameter per column. */
	public String insertStatement(int columns) {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName()).append(" VALUES (");
		for (int i = 0; i < columns; i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		return sql.append(")").toString();
	}

	private void executeBatch(PreparedStatement ps, String batchAction) throws SQLException {
		try {
			ps.executeBatch();
		} catch (BatchUpdateException e) {
			if (!"ignore".equalsIgnoreCase(batchAction)) {
				throw e;
			}
			if (log.isEnabledFor(Level.WARN)) {
				log.warn("Rows not written to " + target.get("db.tablename") + ": " + e.getMessage());
			}
		}
	}

	private void execute(String sql) {
		Connection con = factory().getConnection();
		try (Statement st = con.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			factory().release(con);
		}
	}

	private String columnType(Field field) {
		boolean mysql = "mysql".equalsIgnoreCase(SqlQuirks.getPrimaryDatabaseType(dbType));
		boolean pg = "postgresql".equalsIgnoreCase(SqlQuirks.getPrimaryDatabaseType(dbType));
		switch (field.getStorage()) {
		case INT:
			return "BIGINT";
		case REAL:
			return "DOUBLE PRECISION";
		case DATE:
			return "DATE";
		case TIME:
			return "TIME";
		case TIMESTAMP:
			return mysql ? "DATETIME" : "TIMESTAMP";
		default:
			Integer length = field.getMaxStringLength();
			return mysql || pg ? "TEXT" : "VARCHAR(" + (length == null || length <= 0 ? 1024 : length) + ")";
		}
	}
}
