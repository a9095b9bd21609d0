/*
 * Builds three tables on PostgreSQL and MySQL: one with a primary key, one range-partitioned and
 * one with neither, each filled with the keys -5 to 19. PartitionHelper turns each table into
 * split queries by partition, by hashed primary key or by paging, and readAll checks the splits
 * together return every row exactly once. The test also checks that a released connection is
 * handed out again, that an unknown database type gets no helper, and that a wrong password gives
 * a connection error.
 */
package com.qualara.ae.sqlpartitioning;

import static org.junit.jupiter.api.Assertions.*;

import com.qualara.ae.dbhelpers.i18n.Messages;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.helpers.db.exception.AeSqlExecption;
import com.qualara.ae.helpers.db.properties.JDBCConnectionProperties;
import com.qualara.ae.sql.TestDatabases;
import com.qualara.ae.sqlpartitioning.PartitionHelper.QuerySplitStrategy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PartitionedReadTest {
	private static final String T_SPLIT_K = "split_k" + TestDatabases.RUN;
	private static final String T_SPLIT_R2 = "split_r2" + TestDatabases.RUN;
	private static final String T_SPLIT_R1 = "split_r1" + TestDatabases.RUN;
	private static final String T_SPLIT_R0 = "split_r0" + TestDatabases.RUN;
	private static final String T_SPLIT_R = "split_r" + TestDatabases.RUN;
	private static final String T_SPLIT_N = "split_n" + TestDatabases.RUN;

	/** Rows of every split, sorted: each row of the table must come exactly once. */
	private static List<Integer> readAll(Connection con, String[] queries) throws Exception {
		List<Integer> keys = new ArrayList<Integer>();
		try (Statement st = con.createStatement()) {
			for (String q : queries) {
				try (ResultSet rs = st.executeQuery(q)) {
					while (rs.next()) {
						keys.add(rs.getInt(1));
					}
				}
			}
		}
		Collections.sort(keys);
		return keys;
	}

	/**
	 * The helper is built from the driver class and URL the connection factory derives from the
	 * settings; with no strategies given, the helper picks its own.
	 */
	private static String[] split(Map<String, String> settings, String table, int n, QuerySplitStrategy... s) {
		JDBCConnectionProperties props = ConnectionFactory.getConnectionFactory(settings).getConnectionProperties();
		PartitionHelper helper = PartitionHelperFactory.create(props.getDriverClassName(), props.getUrl(), settings.get("db.databasetype"));
		return s.length == 0 ? helper.createQuerySplits(table, n) : helper.createQuerySplits(table, n, Arrays.asList(s));
	}

	@Test
	void splitsReadEveryRowOnce() throws Exception {
		List<Integer> all = new ArrayList<Integer>();
		// Keys -5 to 19, 25 rows, so negative keys fall into their own range partition.
		for (int i = -5; i < 20; i++) {
			all.add(i);
		}
		for (String db : Arrays.asList("postgresql", "mysql")) {
			Map<String, String> settings = TestDatabases.settings(db);
			ConnectionFactory factory = ConnectionFactory.getConnectionFactory(settings);
			Connection con = factory.getConnection();
			try (Statement st = con.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + T_SPLIT_K);
				st.execute("DROP TABLE IF EXISTS " + T_SPLIT_R);
				st.execute("DROP TABLE IF EXISTS " + T_SPLIT_N);
				st.execute("CREATE TABLE " + T_SPLIT_K + " (k INT PRIMARY KEY, v VARCHAR(10))");
				st.execute("CREATE TABLE " + T_SPLIT_N + " (k INT, v VARCHAR(10))");
				// MySQL declares its three ranges inline; PostgreSQL makes each range a separate
				// table attached as a partition.
				if (db.equals("mysql")) {
					st.execute("CREATE TABLE " + T_SPLIT_R + " (k INT, v VARCHAR(10)) PARTITION BY RANGE (k) (PARTITION p0 VALUES LESS THAN (0),"
							+ " PARTITION p1 VALUES LESS THAN (10), PARTITION p2 VALUES LESS THAN MAXVALUE)");
				} else {
					st.execute("CREATE TABLE " + T_SPLIT_R + " (k INT, v VARCHAR(10)) PARTITION BY RANGE (k)");
					st.execute("CREATE TABLE " + T_SPLIT_R0 + " PARTITION OF " + T_SPLIT_R + " FOR VALUES FROM (MINVALUE) TO (0)");
					st.execute("CREATE TABLE " + T_SPLIT_R1 + " PARTITION OF " + T_SPLIT_R + " FOR VALUES FROM (0) TO (10)");
					st.execute("CREATE TABLE " + T_SPLIT_R2 + " PARTITION OF " + T_SPLIT_R + " FOR VALUES FROM (10) TO (MAXVALUE)");
				}
				for (String t : Arrays.asList(T_SPLIT_K, T_SPLIT_R, T_SPLIT_N)) {
					for (int i : all) {
						st.execute("INSERT INTO " + t + " VALUES (" + i + ", 'v" + i + "')");
					}
				}
				String[] ranges = split(settings, T_SPLIT_R, 4);
				// The partitioned table yields three queries on MySQL and four on PostgreSQL.
				assertEquals(db.equals("mysql") ? 3 : 4, ranges.length, db);
				assertEquals(all, readAll(con, ranges));
				// The key table has no range partitions, so the split falls to the hashed primary
				// key, whose queries use MOD.
				String[] hashed = split(settings, T_SPLIT_K, 4, QuerySplitStrategy.SPLIT_BY_RANGE_PARTITION,
						QuerySplitStrategy.SPLIT_BY_HASH_PRIMARY_KEY);
				assertTrue(hashed[0].contains("MOD"), hashed[0]);
				assertEquals(all, readAll(con, hashed));
				// The table with no key and no partitions is split into four queries, the number
				// asked for.
				String[] pages = split(settings, T_SPLIT_N, 4);
				assertEquals(4, pages.length);
				assertEquals(all, readAll(con, pages));
				// Asked to split by storage only, this table yields a single query.
				assertEquals(1, split(settings, T_SPLIT_N, 4, QuerySplitStrategy.SPLIT_BY_STORAGE).length);
				st.execute("DROP TABLE " + T_SPLIT_K);
				st.execute("DROP TABLE " + T_SPLIT_R);
				st.execute("DROP TABLE " + T_SPLIT_N);
			} finally {
				// release must report success for a connection the factory gave out.
				assertTrue(factory.release(con));
			}
			// The next getConnection gives back the connection just released.
			assertSame(con, factory.getConnection());
		}
		// hive as database type gets no partition helper.
		assertNull(PartitionHelperFactory.create("org.postgresql.Driver",
				ConnectionFactory.getConnectionFactory(TestDatabases.settings("postgresql")).getConnectionProperties().getUrl(), "hive"));
	}

	@Test
	void wrongPasswordIsAConnectionError() {
		Map<String, String> settings = TestDatabases.settings("postgresql");
		// settings returns a new HashMap on each call, so changing the password here touches no
		// other test.
		settings.put("db.password", "wrong");
		// The failed login must surface as JDBC_CONNECTION_ERROR.
		AeSqlExecption e = assertThrows(AeSqlExecption.class, () -> ConnectionFactory.getConnectionFactory(settings).getConnection());
		assertEquals(Messages.JDBC_CONNECTION_ERROR, e.getLocMsg().getMsgId());
	}
}
