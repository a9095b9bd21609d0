/*
 * Tests the dataWrite step: appending to and overwriting a file data source, the refused cases,
 * writing ORC data into a PostgreSQL table, and an HCatalog target. Before each test a server is
 * started and the StoreProvider is replaced by one built from dynamic proxies, so data sources
 * come from the in-memory map and every link made to a project is recorded in links. run and
 * runAsl execute a program synchronously through the AnalyticEngine and return the code given to
 * onError, or null. code also turns a thrown LocException into its code, and readBack reads a data
 * source back into CSV lines.
 */
package com.qualara.ae.aslfunctionsprovider.datawrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.aslfunctionsprovider.AslFunctionsProviderMessages;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.persistence.ProjectsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.Transaction;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import com.qualara.ae.hcatalogmetastore.HCatalogTest;
import com.qualara.ae.sql.TestDatabases;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.TypeDescription;
import org.apache.orc.Writer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataWriteTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;
	private final Properties settings = new Properties();
	/**
	 * The user holds only the EXECUTE permission.
	 */
	private final User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));
	/**
	 * Filled by dataSource and read by the proxy's getDataSource, keyed by data source name.
	 */
	private final Map<String, DataSource> dataSources = new HashMap<String, DataSource>();
	/**
	 * Each call on the ProjectsStore proxy adds "first argument/second argument", whatever the
	 * method; the tests expect project then data source, as in "p1/sales".
	 */
	private final List<String> links = new ArrayList<String>();

	@BeforeEach
	void start() throws Exception {
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,fsprojectversioning,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,aslfunctionsprovider,iodata,delimitedparser,csvwriter,orcinput");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		server = ServerMain.start(settings);
		// the metadata store: data sources and the links made to projects
		ProjectsStore projects = (ProjectsStore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProjectsStore.class },
				(p, m, a) -> links.add(a[0] + "/" + a[1]));
		// getDataSource answers from the map; every other method gets an empty list.
		DataSourcesStore dss = (DataSourcesStore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataSourcesStore.class },
				(p, m, a) -> m.getName().equals("getDataSource") ? dataSources.get(a[0]) : Collections.emptyList());
		// getProjectStore gives the ProjectsStore proxy, and every other method gives the
		// DataSourcesStore proxy.
		Store store = (Store) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Store.class },
				(p, m, a) -> m.getName().equals("getProjectStore") ? projects : dss);
		// Registered after the server has started, this provider serves every consumer, and its
		// transaction just applies the scope to the proxy store.
		ServiceRegistrar.get().registerService(StoreProvider.class, new StoreProvider() {
			public StoreProvider createForConsumer(Consumer consumer) {
				return this;
			}

			@SuppressWarnings("unchecked")
			public <T> Transaction<T> getTransaction() {
				return scope -> (T) scope.wrap(store);
			}
		});
		// sales is public and writable, archive is public but not writable, and private is
		// writable but not public.
		dataSource("sales", true, "true");
		dataSource("archive", true, "false");
		dataSource("private", false, "true");
	}

	@AfterEach
	void stop() {
		// Removes the provider registered in start before the server stops.
		ServiceRegistrar.get().removeService(StoreProvider.class);
		server.stop();
	}

	/**
	 * The writable flag is stored as a text attribute, "true" or "false".
	 */
	private void dataSource(String name, boolean isPublic, String writable) {
		DataSource ds = new DataSource(name, isPublic);
		ds.getAttributes().put("writable", writable);
		dataSources.put(name, ds);
	}

	/**
	 * Writes the input to in.txt, reads it as ";"-delimited CSV with a header line, and writes the
	 * rows to the named data source in the given mode.
	 */
	private String run(String input, String dataSource, String mode) throws Exception {
		Files.write(tmp.resolve("in.txt"), input.getBytes(StandardCharsets.UTF_8));
		return runAsl("read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> dataWrite({\"dataSource\": \"" + dataSource + "\", \"mode\": \"" + mode + "\"})");
	}

	private String runAsl(String program) throws Exception {
		// A one-element array, so the monitor's callback can store the error.
		LocException[] error = new LocException[1];
		ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, new StartAslExecution.Builder().setAsl(program)
				.setContextPath(new Path(tmp.toString())).setProjectName("p1").setLocale(Locale.ENGLISH).setAsync(false).build(),
				new ExecutionMonitorBase() {
					@Override
					public void onSuccess(ExecutionResults r) {
					}

					@Override
					public void onError(LocException cause) {
						error[0] = cause;
					}
				});
		// null means onError was never called.
		return error[0] == null ? null : error[0].getLocMsg().getCode();
	}

	/** The rows read({"dataSource": ...}) gives, as written back to a CSV file. */
	private String readBack(String dataSource) throws Exception {
		// Fails the test if reading back reports an error, so the lines returned always come from
		// a successful run.
		assertEquals(null, runAsl("read({\"dataSource\": \"" + dataSource + "\"}) -> write({\"location\": \"" + tmp.resolve("back.csv") + "\"})"));
		return Files.readAllLines(tmp.resolve("back.csv")).toString();
	}

	@Test
	void anAslProgramAppendsToAndOverwritesAFileDataSourceAndReadsItBack() throws Exception {
		// Two appends accumulate rows: after the second, the data source holds ann and bob.
		assertEquals(null, run("name;age\nann;31\n", "sales", "append"));
		assertEquals("[ann,31]", readBack("sales"));
		assertEquals(null, run("name;age\nbob;42\n", "sales", "append"));
		assertEquals("[ann,31, bob,42]", readBack("sales"));
		// The data model of the data source is stored under the consumer's folder,
		// root/c1/.datasource/sales.
		assertTrue(new String(Files.readAllBytes(tmp.resolve("root/c1/.datasource/sales/datamodel.xml"))).contains("age"));
		assertEquals("p1/sales", links.get(0));
		// Upper-case OVERWRITE is accepted and replaces all earlier rows with cid.
		assertEquals(null, run("name;age\ncid;7\n", "sales", "OVERWRITE"));
		assertEquals("[cid,7]", readBack("sales"));
		// an overwrite whose run fails leaves the earlier rows
		assertEquals(ApplicationCode.FILESYSTEM_FILE_NOT_FOUND.getCode(), code(() -> runAsl("read({\"location\": \"" + tmp.resolve("none.csv")
				+ "\"}) -> dataWrite({\"dataSource\": \"sales\", \"mode\": \"overwrite\"})")));
		assertEquals("[cid,7]", readBack("sales"));
	}

	@Test
	void writesTheUserMayNotMakeAndMismatchedAppendsAreRefused() throws Exception {
		// private is not public, archive is not writable, and merge is no known mode; each is
		// refused with its own code.
		assertEquals(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INVALID_DATASOURCE.getCode(), code(() -> run("a;b\n1;2\n", "private", "append")));
		assertEquals(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_NOT_CONFIGURED_FOR_WRITE.getCode(), code(() -> run("a;b\n1;2\n", "archive", "append")));
		assertEquals(AslFunctionsProviderMessages.WRITE_DATA_SOURCE_INVALID_MODE.getCode(), code(() -> run("a;b\n1;2\n", "sales", "merge")));
		assertEquals(null, run("name;age\nann;31\n", "sales", "append"));
		// A one-field input does not match the two fields already stored for sales.
		assertEquals(AslFunctionsProviderMessages.APPEND_DATA_MODEL_MISMATCH_NR_FIELDS.getCode(), code(() -> run("name\nbob\n", "sales", "append")));
		// the refused append leaves no rows behind
		assertEquals("[ann,31]", readBack("sales"));
	}

	/** "orcin": an ORC data source of two rows (id, name); it gives its data model as the plan is made. */
	private void orcSource() throws Exception {
		// Writes two rows, (1, "n1") and (2, "n2"); batch.size must be set, since the writer takes
		// only that many rows from the batch.
		TypeDescription schema = TypeDescription.fromString("struct<id:int,name:string>");
		Writer orc = OrcFile.createWriter(new org.apache.hadoop.fs.Path(tmp.resolve("in.orc").toUri()), OrcFile.writerOptions(new Configuration()).setSchema(schema));
		VectorizedRowBatch batch = schema.createRowBatch();
		for (int i = 0; i < 2; i++) {
			((LongColumnVector) batch.cols[0]).vector[i] = i + 1;
			((BytesColumnVector) batch.cols[1]).setVal(i, ("n" + (i + 1)).getBytes(StandardCharsets.UTF_8));
		}
		batch.size = 2;
		orc.addRowBatch(batch);
		orc.close();
		dataSource("orcin", true, "false");
		// dataSourceType and dataLocation make orcin an ORC data source at the file just written.
		dataSources.get("orcin").getAttributes().putAll(Map.of("dataSourceType", "orc", "dataLocation", tmp.resolve("in.orc").toString()));
	}

	@Test
	void anAslProgramWritesAnOrcDataSourceIntoAPostgreSqlTable() throws Exception {
		orcSource();
		// The table name carries TestDatabases.RUN, and the table is dropped in the finally block.
		String table = "dw_people" + TestDatabases.RUN;
		dataSource("pg", true, "true");
		dataSources.get("pg").getAttributes().putAll(TestDatabases.settings("postgresql"));
		dataSources.get("pg").getAttributes().put("db.tablename", table);
		String program = "read({\"dataSource\": \"orcin\"}) -> dataWrite({\"dataSource\": \"pg\", \"mode\": \"%s\"})";
		try (Connection c = TestDatabases.connect("postgresql"); Statement st = c.createStatement()) {
			try {
				// Overwrite then append writes the two rows twice: count 4, and ids 1 + 2 + 1 + 2
				// = 6.
				assertEquals(null, runAsl(String.format(program, "overwrite")));
				assertEquals(null, runAsl(String.format(program, "append")));
				ResultSet rs = st.executeQuery("SELECT count(*), sum(id) FROM " + table);
				rs.next();
				assertEquals("4 6", rs.getLong(1) + " " + rs.getLong(2));
				// OVERWRITE replaces the four rows with the two read, and links shows the data
				// source was linked to project p1.
				assertEquals(null, runAsl(String.format(program, "OVERWRITE")));
				rs = st.executeQuery("SELECT count(*) FROM " + table);
				rs.next();
				assertEquals(2, rs.getLong(1));
				assertTrue(links.contains("p1/pg"));
			} finally {
				st.execute("DROP TABLE IF EXISTS " + table);
			}
		}
	}

	@Test
	void anHCatalogTargetPreparesItsWriteThenMeetsTheHiveVersionRule() throws Exception {
		orcSource();
		// startMetastore returns the URIs the test metastore listens on.
		String uris = HCatalogTest.startMetastore(tmp.toFile());
		HiveConf conf = new HiveConf();
		conf.set("hive.metastore.uris", uris);
		HCatalogTest.createTable(conf, "people");
		// the server's metastore setting goes over the one of hive-conf (no metastore there)
		Files.createDirectories(tmp.resolve("conf/hive-conf"));
		// The hive-site file points at localhost port 1, not at the started metastore, so a write
		// context found in the started metastore shows the server setting won.
		Files.write(tmp.resolve("conf/hive-conf/hive-site.xml"), ("<configuration><property><name>hive.metastore.uris</name><value>"
				+ "thrift://localhost:1</value></property></configuration>").getBytes(StandardCharsets.UTF_8));
		// Points the config folder at tmp/conf; the property is cleared in the finally block.
		System.setProperty("config.folder.path", tmp.resolve("conf").toString());
		// The server is restarted so it starts with the new metastore setting and config folder.
		server.stop();
		settings.setProperty("hive.metastore.uris", uris);
		server = ServerMain.start(settings);
		dataSource("hc", true, "true");
		// The HCatalog attributes name database default and table people.
		dataSources.get("hc").getAttributes().putAll(Map.of("com.ibm.spss.ae.hcatalog.database", "default", "com.ibm.spss.ae.hcatalog.tablename", "people"));
		try {
			// The write context is prepared in the metastore; HCatalogService then loads no writer for Hive 2.x.
			assertEquals(ApplicationCode.ANALYTIC_EXECUTION_FAILED.getCode(),
					code(() -> runAsl("read({\"dataSource\": \"orcin\"}) -> dataWrite({\"dataSource\": \"hc\", \"mode\": \"append\"})")));
			// A file named default@ctx@people under tmp shows the write context was prepared
			// before the run failed.
			try (Stream<java.nio.file.Path> files = Files.walk(tmp)) {
				assertTrue(files.anyMatch(f -> f.getFileName().toString().equals("default@ctx@people")));
			}
		} finally {
			System.clearProperty("config.folder.path");
		}
	}

	interface Run {
		String run() throws Exception;
	}

	/**
	 * Returns what r returns when it completes, the code of a thrown LocException, or rethrows any
	 * other exception wrapped in a RuntimeException.
	 */
	private static String code(Run r) {
		try {
			return r.run();
		} catch (LocException e) {
			return e.getLocMsg().getCode();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
