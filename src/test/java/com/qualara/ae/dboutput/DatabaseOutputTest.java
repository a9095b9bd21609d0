/*
 * Runs DatabaseOutput against the live test databases from TestDatabases, with table names
 * suffixed by TestDatabases.RUN and dropped in finally blocks. The export test copies a PostgreSQL
 * query into a PostgreSQL or MySQL table and counts the rows after each run to see the create,
 * append and overwrite. The other two tests check which plan from() picks for a source without a
 * port, and that FileToHive hands its pooled connection back when it fails.
 */
package com.qualara.ae.dboutput;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.dboutput.plan.FileToHive;
import com.qualara.ae.dboutput.plan.SqlToDifferentDB;
import com.qualara.ae.helpers.db.ConnectionFactory;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sql.TestDatabases;
import com.qualara.pushback.PushBackRunner;
import com.qualara.utilities.path.Path;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DatabaseOutputTest {
	@TempDir
	java.nio.file.Path tmp;

	/** A query of the PostgreSQL database is written into a table of the target type: created, appended to, overwritten. */
	@ParameterizedTest
	@ValueSource(strings = { "postgresql", "mysql" })
	void exportCreatesAppendsOverwrites(String targetType) throws Exception {
		String src = "exp_src" + TestDatabases.RUN, dst = "exp_" + targetType + TestDatabases.RUN;
		try (Connection c = TestDatabases.connect("postgresql"); Statement st = c.createStatement()) {
			// The source is emptied and refilled on each run, so it always holds three rows, and
			// the query keeps ids 2 and 3.
			st.execute("CREATE TABLE IF NOT EXISTS " + src + " (id INT, name VARCHAR(20))");
			st.execute("DELETE FROM " + src);
			st.execute("INSERT INTO " + src + " VALUES (1, 'a'), (2, 'b'), (3, NULL)");
		}
		// Copied so that db.tablename can be added without touching the map TestDatabases returns.
		Map<String, String> target = new HashMap<>(TestDatabases.settings(targetType));
		// PostgreSQL: the same database (INSERT ... SELECT there); MariaDB: rows streamed across.
		target.put("db.tablename", "postgresql".equals(targetType) ? "public." + dst : dst);
		String sql = "SELECT id, name FROM " + src + " WHERE id > 1";
		Map<String, String> source = TestDatabases.settings("postgresql");
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "pathservice");
		// Only pathservice is booted, with its temp path in the test folder.
		settings.setProperty("ae.temp.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			new DatabaseOutput(target).from(source, sql, Collections.emptyList()).run(p -> { });
			// The first run creates the table with the two selected rows. The second appends them
			// again, giving 2 + 2 = 4.
			assertEquals(2, count(targetType, dst));
			new DatabaseOutput(target).from(source, sql, Collections.emptyList()).run(p -> { });
			assertEquals(4, count(targetType, dst));
			// This constructor form, given true and a runner context, replaces the rows, so the
			// count falls back to 2 instead of rising to 6.
			new DatabaseOutput(target, null, true, context()).from(source, sql, Collections.emptyList()).run(p -> { });
			assertEquals(2, count(targetType, dst));
		} finally {
			// The server stops and the target table is dropped even when an assertion failed.
			server.stop();
			try (Connection c = TestDatabases.connect(targetType); Statement st = c.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + dst);
			}
		}
	}

	/** A source map without a port is another database: its rows are copied across, not inserted in place. */
	@Test
	void aSourceWithoutPortGetsTheDifferentDatabasePlan() {
		Map<String, String> source = new HashMap<>(TestDatabases.settings("postgresql"));
		// Only the port is removed and everything else still names the same database, yet the
		// different-database plan is chosen.
		source.remove("db.serverport");
		assertTrue(new DatabaseOutput(TestDatabases.settings("postgresql")).from(source, "SELECT 1", Collections.emptyList())
				instanceof SqlToDifferentDB);
	}

	/** A Hive load gives its connection back to the pool, here when it fails: PostgreSQL has no DESCRIBE. */
	@Test
	void fileToHiveReleasesItsConnection() throws Exception {
		String dst = "hive_" + TestDatabases.RUN;
		Map<String, String> target = new HashMap<>(TestDatabases.settings("postgresql"));
		target.put("db.tablename", "public." + dst);
		try (Connection c = TestDatabases.connect("postgresql"); Statement st = c.createStatement()) {
			// The target table must exist so that the load gets as far as its table check.
			st.execute("CREATE TABLE " + dst + " (id INT)");
		}
		DatabaseOutput output = new DatabaseOutput(target);
		ConnectionFactory factory = output.getConnectionFactory();
		// One connection is taken and released, so it sits in the pool when the load starts.
		Connection used = factory.getConnection();
		factory.release(used);
		try {
			assertThrows(SQLException.class, () -> new FileToHive(new Path(tmp.toString()), Collections.emptyList(), output).run(p -> { }));
			// The table check takes and gives back a connection of its own; the load's is the other one in the pool.
			assertTrue(List.of(factory.getConnection(), factory.getConnection()).contains(used));
		} finally {
			try (Connection c = TestDatabases.connect("postgresql"); Statement st = c.createStatement()) {
				st.execute("DROP TABLE IF EXISTS " + dst);
			}
		}
	}

	/**
	 * A dynamic proxy: getUser gives bob of consumer acme, getContextPath gives the test folder,
	 * and every other method returns the string "exec1", so only String-returning methods may be
	 * called on it besides those two.
	 */
	private PushBackRunner.RunnerContext context() {
		User user = new User(new Consumer("acme"), "bob");
		return (PushBackRunner.RunnerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PushBackRunner.RunnerContext.class }, (p, m, a) -> m.getName().equals("getUser") ? user
						: m.getName().equals("getContextPath") ? new Path(tmp.toString()) : "exec1");
	}

	/**
	 * Counts the rows through a connection of its own to the database of the given type.
	 */
	private static int count(String type, String table) throws Exception {
		try (Connection c = TestDatabases.connect(type); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
