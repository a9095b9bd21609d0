/*
 * Tests DataStore and WriteUtils from the SQL read-write code on the local file system. The first
 * test asks WriteUtils for a writer by MIME type. The second starts a server with the delimited
 * parser, CSV writer and map-reduce modules. It gives DataStore a destination and a runner context
 * whose executor runs ASL synchronously in the engine, and has DataStore copy a folder of
 * delimited rows to a CSV destination. The result is read from every file under the destination
 * and compared as sorted lines.
 */
package com.qualara.ae.transform.sql.readwrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.transform.sql.utils.WriteUtils;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.pushback.PushBackRunner;
import com.qualara.pushback.generators.Destination;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataStoreTest {

	@TempDir
	java.nio.file.Path tmp;

	/** A type no writer is known for gives the datawrite component, which takes the writer of the destination's extension. */
	@Test
	void anUnknownTypeLeavesTheWriterToTheExtension() {
		StreamComponent c = WriteUtils.getWriteComponentFromMimetype("text/plain", "0", new Path(tmp.resolve("out.csv").toString()), null,
				Collections.emptyMap());
		assertEquals("datawrite", c.getComponentId());
		assertNull(c.getParameters().get("writer"));
	}

	/** A location of push-back records, written in parallel, ends as the destination's CSV records. */
	@Test
	void theParallelWriteEndsWithTheRecordsInTheDestination() throws Exception {
		// The rows a push-back left in a folder of delimited files, two of them.
		java.nio.file.Path rows = Files.createDirectories(tmp.resolve("rows"));
		Files.writeString(rows.resolve("0.csv"), "1,n1\n2,n2\n");
		Files.writeString(rows.resolve("1.csv"), "3,n3\n");
		// The read properties name the delimited parser class; the FileLocInfo below carries them
		// to say how the rows folder is parsed.
		Properties parser = new Properties();
		parser.setProperty("class", "com.qualara.ae.delimitedparser.DelimitedParser");
		Properties read = new Properties();
		read.put("parser", parser);

		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,defaultenvselector,"
				+ "orchestrator,localClient,aslfunctionsprovider,iodata,delimitedparser,asbfparser,binreadwriteinjector,asbfwriter,csvwriter,"
				+ "mapreducedataparallel,m3rmapreduce");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		ServerMain server = ServerMain.start(settings);
		try {
			User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));
			// A one-slot array, so that the monitor's anonymous class can store an error for the
			// test to rethrow after the store.
			LocException[] error = new LocException[1];
			// Runs the code as the engine's push-back context does: a synchronous sub-execution with the program's runtime.
			AslRuntime runtime = new AslCompiler(ServiceRegistrar.get().getService(FunctionHolder.class)).compile("val x = 1");
			// Each code string from the push-back runs synchronously as user u1, outside history,
			// with errors sent to the monitor below.
			PushBackRunner.CodeExecutor executor = code -> ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user,
					new StartAslExecution.Builder().setCode(code).setAslRuntime(runtime).setContextPath(new Path(tmp.toString())).setLocale(Locale.ENGLISH)
							.setHistoryEligible(false).setAsync(false).build(),
					new ExecutionMonitorBase() {
						@Override
						public void onError(LocException cause) {
							error[0] = cause;
						}
					});
			// The proxy answers only getExecutor; any other RunnerContext method returns null.
			PushBackRunner.RunnerContext context = (PushBackRunner.RunnerContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { PushBackRunner.RunnerContext.class }, (p, m, a) -> m.getName().equals("getExecutor") ? executor : null);
			java.nio.file.Path out = tmp.resolve("out").resolve("people.csv");
			// Writes CSV to out/people.csv and the data model beside it as people.xml; the
			// destination is final, not intermediate.
			Destination.DestinationInfo destination = new Destination.DestinationInfo() {
				public String getType() {
					return "text/csv";
				}

				public LocInfo getDestination() {
					return new FileLocInfo(new Path(out.toString()));
				}

				public LocInfo getDataModelDestination() {
					return new DataModelFileLocInfo(new Path(tmp.resolve("out").resolve("people.xml").toString()));
				}

				public boolean isIntermediate() {
					return false;
				}
			};
			// The model must match the rows: an int id, then a string name.
			DataModel dm = new DataModel().withFields(new Field.Builder().setName("id").setStorage(Storage.INT).build(),
					new Field.Builder().setName("name").setStorage(Storage.STRING).build());
			// The second FileLocInfo argument is null, and the third carries the parser settings
			// built above.
			new DataStore(destination, context).parallelStoreData(new FileLocInfo(new Path(rows.toString()), null, read), dm);
			// An error handed to onError is only stored, so it is rethrown here to fail the test
			// with its cause.
			if (error[0] != null)
				throw error[0];
			// Each task writes its part of the destination (a folder of parts).
			List<String> lines = new ArrayList<>();
			// The destination path is a folder of parts, so every regular file under it is read,
			// in no fixed order, hence the sort.
			try (Stream<java.nio.file.Path> parts = Files.walk(out)) {
				for (java.nio.file.Path part : parts.filter(Files::isRegularFile).collect(Collectors.toList())) {
					lines.addAll(Files.readAllLines(part));
				}
			}
			Collections.sort(lines);
			// Exactly three lines: the rows from both input files, with no header line.
			assertEquals(List.of("1,n1", "2,n2", "3,n3"), lines);
		} finally {
			server.stop();
		}
	}
}
