/*
 * Runs one end-to-end check against PostgreSQL and then MySQL, on a server started with the
 * database read and SQL transformation modules. In each database a seven-row table is created and
 * found through the "sql" metadata builder. It is then registered as data sources and driven by
 * ASL programs submitted synchronously through a local client. Each program's CSV output or target
 * table is compared with rows worked out by hand from the seven rows inserted by table. The loop
 * body keeps its order: the "sales" source must exist before any read, and "copy" is read back
 * only after the two appends and the refused append.
 */
package com.qualara.ae.transform.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.qualara.ae.afcomponentloader.DataSourceReadTest;
import com.qualara.ae.aslfunctionsprovider.AslFunctionsProviderMessages;
import com.qualara.ae.client.ApiStub;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.encryption.provider.EncryptionProvider;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.ae.sql.TestDatabases;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SQL module of the start: database tables listed and read, and ASL steps run in the database. */
class SqlPushBackTest {
	/**
	 * The table name carries TestDatabases.RUN, and the copy and overwrite targets add "_c" and
	 * "_o" to it.
	 */
	private static final String T = "pb_t" + TestDatabases.RUN;

	@TempDir
	Path tmp;

	/**
	 * Recreates the source table in the named database; DROP IF EXISTS clears a table left by a
	 * run that stopped before the drops at the end of the loop. Rows are (k, grp, qty): groups a,
	 * b and c hold two rows each, d holds one, and only k=5 has qty 1.
	 */
	private static void table(String db) throws Exception {
		try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
			st.execute("DROP TABLE IF EXISTS " + T);
			st.execute("CREATE TABLE " + T + " (k INT, grp VARCHAR(5), qty INT)");
			st.execute("INSERT INTO " + T + " VALUES (1,'a',5),(2,'a',7),(3,'b',2),(4,'b',9),(5,'c',1),(6,'c',3),(7,'d',4)");
		}
	}

	/** A data source of the settings, its password stored as the encryption provider gives it. */
	private static void dataSource(User user, String name, Map<String, String> attrs) throws Exception {
		final DataSource ds = new DataSource(name, true);
		ds.getAttributes().putAll(attrs);
		// Replaces the plain password copied from attrs with the provider's Base64 ciphertext;
		// attrs itself is not changed, so later calls still find the plain value to encrypt.
		ds.getAttributes().put("db.password", ServiceRegistrar.get().getService(EncryptionProvider.class).encryptAsBase64(attrs.get("db.password").getBytes("UTF-8")));
		// The store call runs inside a transaction for the user's consumer; the lambda returns
		// null only because run needs a result, typed Object here.
		ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(user.getConsumer()).<Object>getTransaction()
				.run(s -> {
					s.getDataSourceStore().createDataSource(ds, new Principal(user.getName(), Principal.Type.USER));
					return null;
				});
	}

	/**
	 * Submits the program with asynchronous off, so the returned status already holds the final
	 * code that callers compare with ANALYTIC_EXECUTION_COMPLETED.
	 */
	private static ExecutionStatus run(ApiStub client, final String asl) throws Exception {
		return client.getAnalyticApi().submitExecution(new ExecutionInfo() {
			public String getProgram() {
				return asl;
			}

			public boolean isAsynchronous() {
				return false;
			}
		}, null);
	}

	/**
	 * Reads every line of a CSV output and sorts it, so assertions do not depend on the order in
	 * which rows come back from the database or the writer.
	 */
	private static List<String> lines(Path file) throws Exception {
		List<String> l = new ArrayList<String>(Files.readAllLines(file));
		Collections.sort(l);
		return l;
	}

	@Test
	void tablesAreListedAndStepsRunInTheDatabase() throws Exception {
		// Whatever the test asserts, the finally block stops this server.
		ServerMain server = DataSourceReadTest.start(tmp, ",binreadwriteinjector,asbfparser,asbfwriter,dbreadprovider,sqltransformationenv");
		try {
			// bob gets the default user permissions, and the same client runs every program in
			// both databases.
			User bob = new User(new Consumer("c1"), "bob").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
			ApiStub client = ServiceRegistrar.get().getService(LocalClientService.class).getClient(bob, Locale.ENGLISH);
			for (String db : new String[] { "postgresql", "mysql" }) {
				table(db);
				Map<String, String> attrs = TestDatabases.settings(db);
				// Checks only the first metadata result, and passes if any of its tables has a
				// "table" property equal to T.
				boolean listed = ServiceRegistrar.get().getService(DatabaseMetaService.class).getMetaBuilder("sql").build(attrs, bob)
						.iterator().next().getTables().stream().anyMatch(t -> T.equals(t.getProperties().get("table")));
				assertTrue(listed, db);
				// attrs is mutable and reused: each later put of db.tablename or writable changes
				// the settings handed to the next dataSource call.
				attrs.put("db.tablename", T);
				dataSource(bob, "sales", attrs);
				Path all = tmp.resolve(db + "-all.csv");
				ExecutionStatus read = run(client, "read({\"dataSource\": \"sales\"}) -> write({\"location\": \"" + all + "\"})");
				assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), read.getStatusCode().getCode());
				// Sorted as text, the seven lines follow k because every k has one digit, so index
				// 3 is the row with k=4.
				assertEquals(7, lines(all).size());
				assertEquals("4,b,9", lines(all).get(3));
				Path out = tmp.resolve(db + ".csv");
				// Trace: qty > 1 drops only k=5, and sorting by qty descending then k ascending
				// gives k 4, 2, 1, 7, 6, 3. Sampling at ratio 1.0 with maximum 4 then keeps 4, 2,
				// 1, 7.
				String steps = "read({\"dataSource\": \"sales\"}) -> filterRecords((r) => r.qty > 1) -> sort({\"qty\": \"descending\", \"k\": \"ascending\"})"
						+ " -> sampling({\"ratio\": 1.0, \"maximum\": 4})";
				if (db.equals("postgresql")) {
					// Distinct by grp over those four rows, ordered by qty descending and keeping
					// the first, keeps k=2 for a (7 beats 5), k=4 for b and k=7 for d.
					ExecutionStatus status = run(client, steps + " -> distinct({\"keys\": [\"grp\"], \"sort\": {\"qty\": \"descending\"}, \"mode\": \"includeFirst\"})"
							+ " -> write({\"location\": \"" + out + "\"})");
					assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), status.getStatusCode().getCode());
					assertEquals(List.of("2,a,7", "4,b,9", "7,d,4"), lines(out));
				} else {
					// MySQL-family databases run no distinct (no ROW_NUMBER in the dialect): the steps before it run
					ExecutionStatus status = run(client, steps + " -> write({\"location\": \"" + out + "\"})");
					assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), status.getStatusCode().getCode());
					// Without distinct, the four sampled rows come out unchanged, sorted as text.
					assertEquals(List.of("1,a,5", "2,a,7", "4,b,9", "7,d,4"), lines(out));
				}
				Path q2 = tmp.resolve(db + "-q2.csv");
				// qty > 4 keeps k 1, 2 and 4, and reclassifyField appends a fourth field, q2,
				// holding qty * 2: 10, 14 and 18.
				ExecutionStatus re = run(client, "read({\"dataSource\": \"sales\"}) -> filterRecords((r) => r.qty > 4) -> reclassifyField((r) => (\"q2\", r.qty * 2))"
						+ " -> write({\"location\": \"" + q2 + "\"})");
				assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), re.getStatusCode().getCode());
				assertEquals(List.of("1,a,5,10", "2,a,7,14", "4,b,9,18"), lines(q2));
				// table to table, twice with the stored password, then read back
				attrs.put("db.tablename", T + "_c");
				attrs.put("writable", "true");
				dataSource(bob, "copy", attrs);
				// Two appends of all seven rows leave fourteen rows in the copy table, which the
				// read back below checks.
				for (int i = 0; i < 2; i++) {
					ExecutionStatus w = run(client, "read({\"dataSource\": \"sales\"}) -> dataWrite({\"dataSource\": \"copy\", \"mode\": \"append\"})");
					assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), w.getStatusCode().getCode(), db);
				}
				// after steps: an append of another model is refused as the plan is made; an overwrite writes the steps' rows
				assertEquals(AslFunctionsProviderMessages.APPEND_DATA_MODEL_MISMATCH_NR_FIELDS.getCode(), assertThrows(LocException.class, () -> run(client, "read({\"dataSource\": \"sales\"})"
						+ " -> filterRecords((r) => r.qty > 4) -> reclassifyField((r) => (\"q2\", r.qty * 2)) -> dataWrite({\"dataSource\": \"copy\", \"mode\": \"append\"})"))
						.getLocMsg().getCode(), db);
				attrs.put("db.tablename", T + "_o");
				dataSource(bob, "out", attrs);
				// The overwrite keeps the qty > 4 rows, so the "_o" table must end with exactly k
				// 1, 2 and 4. The sort plays no part in that check, since the JDBC query below
				// orders by k.
				ExecutionStatus o = run(client, "read({\"dataSource\": \"sales\"}) -> filterRecords((r) => r.qty > 4) -> sort({\"qty\": \"descending\"})"
						+ " -> dataWrite({\"dataSource\": \"out\", \"mode\": \"overwrite\"})");
				assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), o.getStatusCode().getCode(), db);
				Path copy = tmp.resolve(db + "-copy.csv");
				ExecutionStatus back = run(client, "read({\"dataSource\": \"copy\"}) -> write({\"location\": \"" + copy + "\"})");
				assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), back.getStatusCode().getCode());
				assertEquals(14, lines(copy).size());
				// The two highest sorted lines are the copies of k=7, one from each append.
				assertEquals(List.of("7,d,4", "7,d,4"), lines(copy).subList(12, 14));
				try (Connection con = TestDatabases.connect(db); Statement st = con.createStatement()) {
					ResultSet rs = st.executeQuery("SELECT k FROM " + T + "_o ORDER BY k");
					List<Integer> ks = new ArrayList<Integer>();
					while (rs.next()) {
						ks.add(rs.getInt(1));
					}
					assertEquals(List.of(1, 2, 4), ks, db);
					// The drops run only when every assertion before them passed; otherwise the
					// DROP IF EXISTS in table clears the source table on the next run.
					st.execute("DROP TABLE " + T);
					st.execute("DROP TABLE " + T + "_c");
					st.execute("DROP TABLE " + T + "_o");
				}
			}
		} finally {
			server.stop();
		}
	}
}
