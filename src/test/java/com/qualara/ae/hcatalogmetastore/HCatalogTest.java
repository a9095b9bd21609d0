/*
 * Starts a Hive Thrift metastore in a daemon thread on an embedded Derby database and creates a
 * two-column text table through the metastore client. It then starts the engine with the local
 * file system and hcatalogmetastore modules pointed at that metastore. A map-backed
 * DatabaseMetaService is registered so the module's "hcatalog" meta builder can be captured and
 * queried for databases, tables and a missing-table error. The builder, cast to HCatalogMetaData,
 * prepares a write context file that HCatalogService's record consumer uses to write two rows,
 * which are then read back split by split.
 */
package com.qualara.ae.hcatalogmetastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.hcatalogcommon.HCatRecordProvider;
import com.qualara.ae.hcatalogcommon.HCatalogInputSplitProviderContext;
import com.qualara.ae.hcatalogcommon.HCatalogRecord;
import com.qualara.ae.hcatalogcommon.HCatalogWriterContext;
import com.qualara.ae.hcatalogservice.v_1_2_0.HCatalogService;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.metastore.HiveMetaStore;
import org.apache.hadoop.hive.metastore.HiveMetaStoreClient;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.SerDeInfo;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.shims.ShimLoader;
import org.apache.hadoop.mapreduce.InputSplit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against a Thrift metastore started in this process on Derby, with its warehouse in a temp folder. */
public class HCatalogTest {

	@TempDir
	File dir;

	String startMetastore() throws Exception {
		return startMetastore(dir);
	}

	public static String startMetastore(File dir) throws Exception {
		// Sends Derby's log file into the temp folder instead of the working directory.
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		int port;
		// Binding a server socket to port 0 and closing it at once gives a free port number for
		// the metastore to use.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HiveConf conf = new HiveConf();
		// The Derby database is created on first connect under the temp folder; auto-creating the
		// schema with verification off lets the metastore build its tables in this empty database.
		conf.set("javax.jdo.option.ConnectionURL", "jdbc:derby:;databaseName=" + new File(dir, "metastore") + ";create=true");
		conf.set("hive.metastore.warehouse.dir", new File(dir, "warehouse").toURI().toString());
		conf.set("hive.metastore.schema.verification", "false");
		conf.set("datanucleus.schema.autoCreateAll", "true");
		final int p = port;
		// startMetaStore blocks while serving, so it runs on a daemon thread that does not keep
		// the JVM alive; a start-up failure is only printed and then surfaces as the connect loop
		// below giving up.
		Thread t = new Thread(() -> {
			try {
				HiveMetaStore.startMetaStore(p, ShimLoader.getHadoopThriftAuthBridge(), conf);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		// Polls every 100 ms until a TCP connection succeeds; after more than 600 failed tries,
		// about a minute, the last connection error is thrown.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("localhost", port)) {
				break;
			} catch (Exception e) {
				if (i > 600) throw e;
				Thread.sleep(100);
			}
		}
		return "thrift://localhost:" + port;
	}

	/**
	 * Creates the table in the default database with columns id int and name string, the text
	 * input and output formats, LazySimpleSerDe, a "comment" parameter of "people" and no
	 * partition keys.
	 */
	public static void createTable(HiveConf conf, String name) throws Exception {
		HiveMetaStoreClient client = new HiveMetaStoreClient(conf);
		Table t = new Table();
		t.setDbName("default");
		t.setTableName(name);
		StorageDescriptor sd = new StorageDescriptor();
		sd.setCols(Arrays.asList(new FieldSchema("id", "int", null), new FieldSchema("name", "string", null)));
		sd.setInputFormat("org.apache.hadoop.mapred.TextInputFormat");
		sd.setOutputFormat("org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat");
		sd.setSerdeInfo(new SerDeInfo(null, "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe", new HashMap<>()));
		t.setSd(sd);
		t.setParameters(new HashMap<>(Map.of("comment", "people")));
		t.setPartitionKeys(new ArrayList<>());
		client.createTable(t);
		client.close();
	}

	@Test
	void listsTablesWritesAndReadsRecords() throws Exception {
		String uris = startMetastore();
		HiveConf clientConf = new HiveConf();
		clientConf.set("hive.metastore.uris", uris);
		createTable(clientConf, "people");

		Properties settings = new Properties();
		settings.setProperty("ae.modules", "localfilesystem,hcatalogmetastore");
		settings.setProperty("root.folder.path", dir.getPath());
		settings.setProperty("hive.metastore.uris", uris);
		ServerMain server = ServerMain.start(settings);
		// The stub service below fills this map, and the test then looks up the builder registered
		// under "hcatalog".
		Map<String, DatabaseMetaService.MetaBuilder> builders = new HashMap<>();
		try {
			// A minimal DatabaseMetaService that only stores, removes and returns builders by id
			// in the map above.
			ServiceRegistrar.get().registerService(DatabaseMetaService.class, new DatabaseMetaService() {
				public void registerMetaBuilder(String id, MetaBuilder builder) {
					builders.put(id, builder);
				}

				public MetaBuilder unregisterMetaBuilder(String id) {
					return builders.remove(id);
				}

				public MetaBuilder getMetaBuilder(String id) {
					return builders.get(id);
				}
			});
			// Metadata: databases, tables, storage type and the table's properties.
			DatabaseMetaService.MetaBuilder hcat = builders.get("hcatalog");
			assertTrue(hcat.isConfigured(new HashMap<>()));
			DatabaseMetaService.Database db = hcat.build(new HashMap<>(), null).iterator().next();
			assertEquals("default", db.getProperties().get("name"));
			Map<String, String> table = db.getTables().iterator().next().getProperties();
			// The values are joined as name, type and comment: the type reads "unknown" for this
			// table, and the comment is the parameter set in createTable.
			assertEquals("people unknown people", table.get("name") + " " + table.get("type") + " " + table.get("comment"));
			// With hive.simple.meta set to "true", each table carries just two properties.
			DatabaseMetaService.Database simple = hcat.build(new HashMap<>(Map.of("hive.simple.meta", "true")), null).iterator().next();
			assertEquals(2, simple.getTables().iterator().next().getProperties().size());
			HCatalogMetaData meta = (HCatalogMetaData) hcat;
			// Asking for an absent table raises a LocException carrying the
			// CANNOT_FIND_HCATALOG_TABLE code.
			LocException missing = assertThrows(LocException.class, () -> meta.getTableMetaData("default", "nobody", null));
			assertEquals(HCatalogMetastoreMessages.CANNOT_FIND_HCATALOG_TABLE.getCode(), missing.getLocMsg().getCode());

			// Write: the schema call prepares the write context, the consumer writes and publishes.
			User user = new User(new Consumer("c"), "u");
			Path ctxPath = new Path(new File(dir, "people.ctx").getPath());
			// ctxPath is the same file later passed to the consumer as hcatWriteCtxPath, so this
			// call has to come before the write.
			assertTrue(meta.getHCatSchema("default", "people", user, null, ctxPath).length() > 0);
			HCatalogService hcatalog = new HCatalogService();
			List<HCatRecordProvider> rows = new ArrayList<>();
			// Field values are given in column order, id first and name second.
			rows.add((HCatRecordProvider) hcatalog.getHCatalogRecordProvider().createRecord(Arrays.asList(1, "ann")));
			rows.add((HCatRecordProvider) hcatalog.getHCatalogRecordProvider().createRecord(Arrays.asList(2, "bob")));
			Map<String, String> writeConf = new HashMap<>(Map.of("hive.metastore.uris", uris, "hcatWriteCtxPath", ctxPath.asString(),
					"databaseName", "default", "tableName", "people"));
			hcatalog.getHCatalogRecordConsumer().consumeRecords(rows.iterator(), new HCatalogWriterContext() {
				public Map<String, String> getConfiguration() {
					return writeConf;
				}

				public DataModel getDataModel() {
					return null;
				}
			});

			// Read: splits of the table, then the records of each split.
			Map<String, String> readConf = new HashMap<>(Map.of("hive.metastore.uris", uris));
			// The split provider returns the splits together with a configuration, and each split
			// is read below with that returned configuration rather than readConf.
			var result = hcatalog.getHCatalogInputSplitProvider().getInputSplits(new HCatalogInputSplitProviderContext() {
				public Map<String, String> getConfiguration() {
					return readConf;
				}

				public String getDatabase() {
					return "default";
				}

				public String getTableName() {
					return "people";
				}

				public String getFilter() {
					return null;
				}

				public String getRegion() {
					return null;
				}
			});
			List<String> read = new ArrayList<>();
			for (InputSplit split : result.getInputSplits()) {
				Iterator<HCatalogRecord> it = hcatalog.getHCatalogRecordProvider().iterator(split, () -> result.getConfiguration());
				while (it.hasNext()) {
					HCatalogRecord r = it.next();
					read.add(r.get(0) + ":" + r.get(1));
				}
			}
			// Records from several splits arrive in no fixed order, so they are sorted before the
			// comparison.
			read.sort(null);
			assertEquals(List.of("1:ann", "2:bob"), read);
		} finally {
			server.stop();
			// The stub meta service is removed after the server stops so it does not stay in the
			// shared registrar.
			ServiceRegistrar.get().removeService(DatabaseMetaService.class);
		}
	}
}
