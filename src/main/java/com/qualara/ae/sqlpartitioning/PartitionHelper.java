package com.qualara.ae.sqlpartitioning;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Splits the reading of a table into queries that together read every row once, by the first of
 * the strategies given that applies to the table: the table's own partitions, the remainder of its
 * integer primary key, or pages of rows in a fixed order. It owns the connection it is given and
 * closes it once the queries are made. The dialects differ in their catalog and paging.
 */
public abstract class PartitionHelper {

	protected static final Logger log = Logger.getLogger(PartitionHelper.class);

	public enum QuerySplitStrategy {
		SPLIT_BY_STORAGE, LIMIT_OFFSET, SPLIT_BY_RANGE_PARTITION, SPLIT_BY_HASH_PRIMARY_KEY
	}

	protected final Connection connection;

	protected PartitionHelper(Connection connection) {
		this.connection = connection;
	}

	public String[] createQuerySplits(String table, int count) {
		return createQuerySplits(table, count, Arrays.asList(QuerySplitStrategy.SPLIT_BY_RANGE_PARTITION,
				QuerySplitStrategy.SPLIT_BY_HASH_PRIMARY_KEY, QuerySplitStrategy.LIMIT_OFFSET));
	}

	/**
	 * The queries, one per split; a single query reading the whole table when no strategy applies
	 * or one split is asked for; null on a database error.
	 */
	public String[] createQuerySplits(String table, int count, List<QuerySplitStrategy> strategies) {
		try {
			if (count > 1) {
				for (QuerySplitStrategy strategy : strategies) {
					List<String> queries = split(strategy, table, count);
					if (queries != null && queries.size() > 0) {
						return queries.toArray(new String[queries.size()]);
					}
				}
			}
			return new String[] { "SELECT * FROM " + table };
		} catch (SQLException e) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Cannot split the reading of " + table, e);
			}
			return null;
		} finally {
			try {
				connection.close();
			} catch (SQLException e) {
				log.debug("Failed to close connection", e);
			}
		}
	}

	protected List<String> split(QuerySplitStrategy strategy, String table, int count) throws SQLException {
		switch (strategy) {
		case SPLIT_BY_RANGE_PARTITION:
			return rangePartitionQueries(table);
		case SPLIT_BY_HASH_PRIMARY_KEY:
			return hashPrimaryKeyQueries(table, count);
		case LIMIT_OFFSET:
			return limitOffsetQueries(table, count);
		default:
			return storageQueries(table, count);
		}
	}

	/**
	 * One query per partition of the table; none when the dialect has no partition catalog.
	 */
	protected List<String> rangePartitionQueries(String table) throws SQLException {
		return null;
	}

	/**
	 * One query per storage unit (data slice, AMP); none when the dialect has none.
	 */
	protected List<String> storageQueries(String table, int count) throws SQLException {
		return null;
	}

	protected List<String> hashPrimaryKeyQueries(String table, int count) throws SQLException {
		List<String> keys = getPrimaryKey(table);
		if (keys.size() != 1 || !isIntegerColumn(table, keys.get(0))) {
			return null;
		}
		List<String> queries = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			queries.add("SELECT * FROM " + table + " WHERE MOD(ABS(" + quote(keys.get(0)) + "), " + count + ") = " + i);
		}
		return queries;
	}

	protected List<String> limitOffsetQueries(String table, int count) throws SQLException {
		long rows;
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			rows = rs.getLong(1);
		}
		StringBuilder order = new StringBuilder();
		List<String> keys = getPrimaryKey(table);
		if (keys.isEmpty()) {
			for (int i = 1; i <= getColumnCount(table); i++) {
				order.append(i > 1 ? ", " : "").append(i);
			}
		} else {
			for (String key : keys) {
				order.append(order.length() > 0 ? ", " : "").append(quote(key));
			}
		}
		long size = Math.max(1, (rows + count - 1) / count);
		List<String> queries = new ArrayList<String>();
		for (long offset = 0; offset < rows || queries.isEmpty(); offset += size) {
			queries.add(pageQuery("SELECT * FROM " + table, order.toString(), offset, size));
		}
		return queries;
	}

	/**
	 * The rows from offset on, at most rows of them, in the order given.
	 */
	protected String pageQuery(String select, String orderBy, long offset, long rows) {
		return select + " ORDER BY " + orderBy + " LIMIT " + rows + " OFFSET " + offset;
	}

	protected String quote(String name) {
		return "\"" + name + "\"";
	}

	/**
	 * Schema (or null) and table name as the catalog holds them.
	 */
	protected String[] catalogName(String table) throws SQLException {
		String[] parts = table.split("\\.");
		DatabaseMetaData meta = connection.getMetaData();
		String[] names = new String[2];
		for (int i = 0; i < parts.length && i < 2; i++) {
			String part = parts[parts.length - 1 - i];
			if (part.length() > 1 && (part.startsWith("\"") || part.startsWith("`"))) {
				part = part.substring(1, part.length() - 1);
			} else if (meta.storesLowerCaseIdentifiers()) {
				part = part.toLowerCase();
			} else if (meta.storesUpperCaseIdentifiers()) {
				part = part.toUpperCase();
			}
			names[1 - i] = part;
		}
		return names;
	}

	protected List<String> getPrimaryKey(String table) throws SQLException {
		String[] name = catalogName(table);
		List<String> keys = new ArrayList<String>();
		List<Integer> seq = new ArrayList<Integer>();
		try (ResultSet rs = connection.getMetaData().getPrimaryKeys(connection.getCatalog(), name[0], name[1])) {
			while (rs.next()) {
				int pos = 0;
				while (pos < seq.size() && seq.get(pos) < rs.getInt("KEY_SEQ")) {
					pos++;
				}
				seq.add(pos, rs.getInt("KEY_SEQ"));
				keys.add(pos, rs.getString("COLUMN_NAME"));
			}
		}
		return keys;
	}

	private boolean isIntegerColumn(String table, String column) throws SQLException {
		String[] name = catalogName(table);
		try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), name[0], name[1], column)) {
			if (rs.next()) {
				int type = rs.getInt("DATA_TYPE");
				return type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT || type == Types.TINYINT;
			}
		}
		return false;
	}

	private int getColumnCount(String table) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0")) {
			ResultSetMetaData meta = ps.getMetaData();
			return meta != null ? meta.getColumnCount() : ps.executeQuery().getMetaData().getColumnCount();
		}
	}

	/**
	 * The first column of the catalog query's rows, run with the parameters given.
	 */
	protected List<String> queryStrings(String sql, String... params) throws SQLException {
		List<String> values = new ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (!values.contains(rs.getString(1))) {
						values.add(rs.getString(1));
					}
				}
			}
		}
		return values;
	}
}
