/*
 * Checks two services of the SQL push-back module against live databases. The first is the "sql"
 * read provider, which turns data source attributes into an SqlLocInfo whose queries are split for
 * parallel reading. The second is PbNotificationHandler, which drops the temporary tables recorded
 * for an execution when that execution is cleaned. Each test starts its own server with only the
 * modules it needs and stops it in a finally block.
 */
package com.qualara.ae.transform.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.notification.NotificationRegistrar;
import com.qualara.ae.notification.event.EventType;
import com.qualara.ae.orchestrator.engine.impl.event.UserEvent;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sql.TestDatabases;
import com.qualara.ae.transform.sql.reader.SqlLocInfo;
import com.qualara.ae.transform.sql.utils.PbNotificationHandler;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.services.ServiceRegistrar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SqlReadAndCleanupTest {
	/**
	 * Table names carry TestDatabases.RUN.
	 */
	private static final String T_READ_T = "read_t" + TestDatabases.RUN;
	private static final String T_TMP_A = "tmp_a" + TestDatabases.RUN;
	private static final String T_TMP_B = "tmp_b" + TestDatabases.RUN;

	/**
	 * The user returned by every ReadData built here, and the user named in the clean event.
	 */
	private static final User USER = new User(new Consumer("acme"), "bob");

	/**
	 * Minimal ReadData for buildLoc: only the attributes and the user carry values, the name is
	 * the fixed "t", and the other getters return null or an empty list.
	 */
	private static ReadData read(final Map<String, String> attributes) {
		return new ReadData() {
			public List<LocInfo> getInputLocations() {
				return Collections.emptyList();
			}

			public Parameters getParameters() {
				return null;
			}

			public User getUser() {
				return USER;
			}

			public Map<String, String> getAttributes() {
				return attributes;
			}

			public DataModel getDataModel() {
				return null;
			}

			public DataSourceInfo getDataSource() {
				return null;
			}

			public String getDsName() {
				return "t";
			}
		};
	}

	/** The "sql" provider of the start gives a location whose split queries read each row once. */
	@Test
	void sqlReadProviderSplitsATableFromTheStart() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "orchestrator,dbreadprovider");
		ServerMain server = ServerMain.start(settings);
		try {
			for (String db : Arrays.asList("postgresql", "mysql")) {
				Map<String, String> attrs = TestDatabases.settings(db);
				attrs.put("db.tablename", T_READ_T);
				try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
					st.execute("DROP TABLE IF EXISTS " + T_READ_T);
					st.execute("CREATE TABLE " + T_READ_T + " (k INT PRIMARY KEY, v VARCHAR(5))");
					for (int i = 0; i < 10; i++) {
						st.execute("INSERT INTO " + T_READ_T + " VALUES (" + i + ", 'x')");
					}
					// buildLoc gets a null second argument and empty properties here, and with
					// those the location splits the table.
					LocInfo loc = ServiceRegistrar.get().getService(DataReadProviderService.class).getProvider("sql")
							.buildLoc(read(attrs), null, new Properties());
					// Asks for three splits of the ten rows.
					String[] queries = ((SqlLocInfo) loc).getQueries(3);
					assertEquals(3, queries.length, db);
					List<Integer> keys = new ArrayList<Integer>();
					for (String q : queries) {
						// Each query runs on the test's own connection and its first column is
						// read as the key, so every split query must select k first.
						try (ResultSet rs = st.executeQuery(q)) {
							while (rs.next()) {
								keys.add(rs.getInt(1));
							}
						}
					}
					// After sorting, equality with 0 through 9 proves that the three queries
					// together return each key once, with no gap and no duplicate.
					Collections.sort(keys);
					assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), keys);
					// With "db.fallback.sql" set and branch "b", the location returns that single
					// statement whatever split count is asked for.
					Properties fallback = new Properties();
					fallback.setProperty("db.fallback.sql", "SELECT k FROM " + T_READ_T);
					loc = ServiceRegistrar.get().getService(DataReadProviderService.class).getProvider("sql").buildLoc(read(attrs), "b", fallback);
					assertArrayEquals(new String[] { "SELECT k FROM " + T_READ_T }, ((SqlLocInfo) loc).getQueries(3));
					st.execute("DROP TABLE " + T_READ_T);
				}
			}
		} finally {
			server.stop();
		}
	}

	/** CLEAN_EXECUTION drops the tables recorded for that execution, once, and no others. */
	@Test
	void cleanExecutionDropsItsTemporaryTables() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "notification");
		ServerMain server = ServerMain.start(settings);
		Map<String, String> pg = TestDatabases.settings("postgresql");
		// The Statement both prepares the tables and watches pg_tables while the handler works.
		try (Connection con = TestDatabases.connect("postgresql"); Statement st = con.createStatement()) {
			// The handler is registered before any event is sent, so that it receives the
			// CLEAN_EXECUTION below.
			ServiceRegistrar.get().getService(NotificationRegistrar.class).registerConsumer(new PbNotificationHandler());
			for (String t : Arrays.asList(T_TMP_A, T_TMP_B)) {
				st.execute("DROP TABLE IF EXISTS " + t);
				st.execute("CREATE TABLE " + t + " (k INT)");
			}
			// Table A is recorded under execution e1 and table B under e2, both with the same
			// PostgreSQL settings.
			PbNotificationHandler.logTemporaryTable(new PbNotificationHandler.TemporaryTable("e1", T_TMP_A), pg);
			PbNotificationHandler.logTemporaryTable(new PbNotificationHandler.TemporaryTable("e2", T_TMP_B), pg);
			ServiceRegistrar.get().getService(NotificationProducer.class).notify(new UserEvent(EventType.CLEAN_EXECUTION, USER, "e1"));
			boolean gone = false;
			// Polls up to 100 times with 50 ms pauses, about five seconds, until exactly one of
			// the two tables is left in pg_tables.
			for (int i = 0; i < 100 && !gone; i++) {
				Thread.sleep(50);
				try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM pg_tables WHERE tablename IN ('" + T_TMP_A + "', '" + T_TMP_B + "')")) {
					rs.next();
					gone = rs.getInt(1) == 1;
				}
			}
			assertTrue(gone);
			// Querying B proves that the remaining table is B, recorded under e2, and not A; the
			// query throws if B was dropped.
			st.execute("SELECT * FROM " + T_TMP_B);
			st.execute("DROP TABLE " + T_TMP_B);
		} finally {
			server.stop();
		}
	}
}
