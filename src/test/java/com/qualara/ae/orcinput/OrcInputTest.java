/*
 * Tests the ORC input path end to end. The first test writes three rows to an ORC file in a folder
 * next to a _SUCCESS marker and starts a server with the orcinput module. It then checks that the
 * "orc" read provider reports the file's data model and builds a location whose default reader and
 * split builder are the ORC ones. It also checks that the generated input component streams the
 * rows back, a null included. The second test runs an embedded HiveServer2, exports a query result
 * as ORC through OrcOutput, and reads it back with OrcRecordReader. It then runs ASL programs over
 * a Hive data source. The Hive system properties it sets are always cleared afterwards.
 */
package com.qualara.ae.orcinput;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.afcomponentloader.DataSourceReadTest;
import com.qualara.ae.asl.compiler.terms.codegen.struct.DataSourceInfo;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.service.LocalClientService;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.DataSource;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.dboutput.OrcOutput;
import com.qualara.ae.orcinput.read.OrcRecordReader;
import com.qualara.ae.orcinput.split.OrcInputSplitBuilder;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.engine.DefaultInputLocInfoReader;
import com.qualara.ae.orchestrator.reader.DataReadProvider;
import com.qualara.ae.orchestrator.reader.DataReadProviderService;
import com.qualara.ae.orchestrator.reader.ReadData;
import com.qualara.ae.orcinput.read.OrcDefaultDataReadProvider;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.hadoop.job.HadoopInputSplitBuilderRegistrar;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.ql.exec.vector.BytesColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.DoubleColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.LongColumnVector;
import org.apache.hadoop.hive.ql.exec.vector.VectorizedRowBatch;
import org.apache.orc.OrcFile;
import org.apache.orc.TypeDescription;
import org.apache.orc.Writer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrcInputTest {

	@TempDir
	File dir;

	/**
	 * Builds a ReadData stub that answers only the given attributes and the fixed data source name
	 * "people"; every other getter returns null. The provider calls below therefore get nothing
	 * but the data location attribute to work from.
	 */
	static ReadData read(Map<String, String> attributes) {
		return new ReadData() {
			public List<LocInfo> getInputLocations() {
				return null;
			}

			public Parameters getParameters() {
				return null;
			}

			public User getUser() {
				return null;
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
				return "people";
			}
		};
	}

	@Test
	void readsTheOrcFilesOfAFolder() throws Exception {
		// A Hive-style export folder: one ORC file and a _SUCCESS marker.
		File export = new File(dir, "export");
		export.mkdir();
		new File(export, "_SUCCESS").createNewFile();
		// Three columns: int, string and double. The provider is expected to report these as INT,
		// STRING and REAL.
		TypeDescription schema = TypeDescription.fromString("struct<id:int,name:string,score:double>");
		Writer writer = OrcFile.createWriter(new org.apache.hadoop.fs.Path(new File(export, "000000_0").toURI()),
				OrcFile.writerOptions(new Configuration()).setSchema(schema));
		VectorizedRowBatch batch = schema.createRowBatch();
		// Row i gets id i + 1, name "n" + (i + 1) and score i * 0.5, so the batch holds (1, n1,
		// 0.0), (2, n2, 0.5) and (3, n3, 1.0) before the null is set.
		for (int i = 0; i < 3; i++) {
			((LongColumnVector) batch.cols[0]).vector[i] = i + 1;
			((BytesColumnVector) batch.cols[1]).setVal(i, ("n" + (i + 1)).getBytes(StandardCharsets.UTF_8));
			((DoubleColumnVector) batch.cols[2]).vector[i] = i * 0.5;
		}
		// ORC honours the isNull flags only once noNulls is false, so both lines are needed to
		// make the third row's score null; that null is why the expected last row ends in "null".
		batch.cols[2].noNulls = false;
		batch.cols[2].isNull[2] = true;
		// size says how many rows of the batch addRowBatch writes; without it no rows would be
		// written.
		batch.size = 3;
		writer.addRowBatch(batch);
		writer.close();

		Properties settings = new Properties();
		// orcinput is listed with the modules whose services the checks below look up through
		// ServiceRegistrar.
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,orchestrator,orcinput");
		settings.setProperty("root.folder.path", new File(dir, "root").getPath());
		ServerMain server = ServerMain.start(settings);
		try {
			ReadData read = read(Map.of("dataLocation", export.getPath()));
			DataReadProvider provider = ServiceRegistrar.get().getService(DataReadProviderService.class).getProvider("orc");
			List<String> fields = new ArrayList<>();
			for (Field f : provider.getOutputDataModel(read).getFields()) {
				fields.add(f.getName() + ":" + f.getStorage());
			}
			// The field order and storages follow the ORC schema, with double mapped to REAL.
			assertEquals(List.of("id:INT", "name:STRING", "score:REAL"), fields);
			LocInfo loc = provider.buildLoc(read, "b", null);
			assertTrue(ServiceRegistrar.get().getService(DefaultInputLocInfoReader.class).getDefaultReader(loc) instanceof OrcDefaultDataReadProvider);
			// Exactly one input split is expected for the folder: the ORC file gives the split,
			// and the _SUCCESS marker gives none.
			assertEquals(1, ServiceRegistrar.get().getService(HadoopInputSplitBuilderRegistrar.class).get(loc).getInputSplits(loc, null).size());

			// The provider's component code names a module, a component and parameters; the
			// matching component is looked up in ComponentProvider and executed with those
			// parameters to get a channel of records.
			StreamComponent code = ((InputDataComponent) provider.createComponentCode(read)).getComponent();
			RecordChannel channel = ServiceRegistrar.get().getService(ComponentProvider.class).getComponent(code.getModuleId(), code.getComponentId())
					.execute(null, code.getParameters(), null);
			List<String> rows = new ArrayList<>();
			for (RecordIterator<? extends Record> it = channel.getRecordIterator(); it.hasNext();) {
				Record r = it.next();
				// Field 2 is checked with isNull, so a null score prints as "null" rather than
				// through the value's own text.
				rows.add(r.getField(0) + " " + r.getField(1) + " " + (r.getField(2).isNull() ? "null" : r.getField(2)));
			}
			assertEquals(List.of("1 n1 0.0", "2 n2 0.5", "3 n3 null"), rows);

			// Releasing the module takes its default reader for ORC locations out again.
			new OrcInputModule().release();
			assertNull(ServiceRegistrar.get().getService(DefaultInputLocInfoReader.class).getDefaultReader(loc));
		} finally {
			server.stop();
		}
	}

	@Test
	void aHiveQueryResultIsExportedAsOrc() throws Exception {
		// HiveServer2 embedded in this process (jdbc:hive2://) on a Derby metastore; its queries run in local MapReduce.
		Map<String, String> hive = Map.of("javax.jdo.option.ConnectionURL", "jdbc:derby:;databaseName=" + new File(dir, "ms") + ";create=true",
				"hive.metastore.warehouse.dir", new File(dir, "wh").toURI().toString(), "hive.metastore.schema.verification", "false",
				"datanucleus.schema.autoCreateAll", "true", "hive.exec.scratchdir", new File(dir, "scratch").getPath(),
				"hive.exec.local.scratchdir", new File(dir, "lscratch").getPath(), "hive.server2.enable.doAs", "false",
				"mapreduce.framework.name", "local", "derby.stream.error.file", new File(dir, "derby.log").getPath());
		hive.forEach(System::setProperty);
		Map<String, String> source = Map.of("db.databasetype", "hive", "dbconfig.jdbcclass", "org.apache.hive.jdbc.HiveDriver",
				"dbconfig.jdbcurl", "jdbc:hive2://");
		try (Connection c = DriverManager.getConnection("jdbc:hive2://"); Statement s = c.createStatement()) {
			// The table gets rows (1, ann) and (2, bob) here; rows 3 and 4 are added later for the
			// data source runs.
			s.execute("CREATE TABLE people (id INT, name STRING)");
			s.execute("INSERT INTO people VALUES (1, 'ann'), (2, 'bob')");
			File export = new File(dir, "export");
			OrcOutput output = new OrcOutput(new com.qualara.utilities.path.Path(export.getPath()));
			// The filter id > 1 leaves only (2, bob), which is what the reader must find. The
			// progress callback passed to run ignores its argument.
			output.from(source, "SELECT id, name FROM people WHERE id > 1").run(p -> {
			});
			OrcRecordReader reader = new OrcRecordReader();
			// Reads the first split that the default ORC split builder finds in the export folder.
			reader.init(OrcInputSplitBuilder.getDefault().getInputSplits(new ORCFileLocInfo(new com.qualara.utilities.path.Path(export.getPath()), Map.of()), null).iterator().next(), null);
			BinRecord r = reader.next().getValue();
			// After the single row (2, bob), hasNext must already be false, giving "2 bob false".
			assertEquals("2 bob false", r.getField(0) + " " + r.getField(1) + " " + reader.hasNext());
			reader.close();
			// from() itself rejects a non-Hive database type, before run is ever called.
			assertThrows(IllegalArgumentException.class, () -> output.from(Map.of("db.databasetype", "postgresql"), "SELECT 1"));
			// a query Hive cannot run fails the export
			assertThrows(java.sql.SQLException.class, () -> output.from(source, "SELECT id FROM nobody").run(p -> {
			}));
			// a Hive data source's read and steps: the query's rows exported as ORC, then written
			s.execute("INSERT INTO people VALUES (3, 'cid'), (4, 'bob')");
			// This server is separate from the Hive connection, which stays open so the data
			// source below can query the same tables.
			ServerMain server = DataSourceReadTest.start(dir.toPath(), ",binreadwriteinjector,asbfparser,asbfwriter,mapreducedataparallel,m3rmapreduce,dbreadprovider,sqltransformationenv,orcinput");
			try {
				// bob gets the default user permissions, and the data source "h" is created for
				// bob's consumer inside one store transaction, carrying the Hive connection
				// attributes and the table name.
				User bob = new User(new Consumer("c1"), "bob").withPermissions(Permissions.of(PermissionsDef.DEFAULT_USER_PERMISSIONS));
				DataSource ds = new DataSource("h", true);
				ds.getAttributes().putAll(source);
				ds.getAttributes().put("db.tablename", "people");
				ServiceRegistrar.get().getService(StoreProvider.class).createForConsumer(bob.getConsumer()).<Object>getTransaction().run(st -> {
					st.getDataSourceStore().createDataSource(ds, new Principal("bob", Principal.Type.USER));
					return null;
				});
				File out = new File(dir, "h.csv");
				// The table now holds 1 ann, 2 bob, 3 cid and 4 bob. The filter keeps ids 2 to 4.
				// Ranking within each name by descending id gives bob 4 → 1, bob 2 → 2 and cid 3 →
				// 1. Sorted, the rows are "2,bob,2", "3,cid,1", "4,bob,1".
				assertEquals(List.of("2,bob,2", "3,cid,1", "4,bob,1"), run(bob, "read({\"dataSource\": \"h\"}) -> filterRecords((r) => r.id > 1)"
						+ " -> rank({\"outField\": \"n\", \"groupBy\": [\"name\"], \"orderBy\": {\"id\": \"descending\"}}) -> write({\"location\": \"" + out + "\"})", out));
				// rank over a reclassified field: the query's columns named from its subquery
				File out2 = new File(dir, "h2.csv");
				// With id2 = id * 2, all four rows keep their ids and gain id2 values of 2, 4, 6
				// and 8. Ranking by name on descending id2 gives ann 1, bob 8 → 1, bob 4 → 2 and
				// cid 1, hence the four expected rows.
				assertEquals(List.of("1,ann,2,1", "2,bob,4,2", "3,cid,6,1", "4,bob,8,1"), run(bob, "read({\"dataSource\": \"h\"}) -> reclassifyField((r) => (\"id2\", r.id * 2))"
						+ " -> rank({\"outField\": \"n\", \"groupBy\": [\"name\"], \"orderBy\": {\"id2\": \"descending\"}}) -> write({\"location\": \"" + out2 + "\"})", out2));
			} finally {
				server.stop();
			}
		} finally {
			// Runs even when a Hive statement or assertion fails, so the process-wide properties
			// are always removed.
			hive.keySet().forEach(System::clearProperty);
		}
	}

	/** The rows the program writes to out, in order, once it has completed. */
	private static List<String> run(User user, String asl, File out) throws Exception {
		// The execution is submitted as synchronous, so the status returned already reflects the
		// finished run and the output file can be read straight after the completion code is
		// checked.
		ExecutionStatus status = ServiceRegistrar.get().getService(LocalClientService.class).getClient(user, Locale.ENGLISH).getAnalyticApi()
				.submitExecution(new ExecutionInfo() {
					public String getProgram() {
						return asl;
					}

					public boolean isAsynchronous() {
						return false;
					}
				}, null);
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_COMPLETED.getCode(), status.getStatusCode().getCode());
		// Lines are sorted so the comparison does not depend on the order in which the program
		// wrote its rows.
		return java.nio.file.Files.readAllLines(out.toPath()).stream().sorted().toList();
	}
}
