package com.qualara.ae.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyticEngineTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;
	private AnalyticEngine engine;
	private final User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,aslfunctionsprovider,iodata,asbfparser,"
				+ "delimitedparser,binreadwriteinjector,asbfwriter,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		server = ServerMain.start(settings);
		engine = ServiceRegistrar.get().getService(AnalyticEngine.class);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/** Records what the engine reports. */
	static class Monitor extends ExecutionMonitorBase {
		final List<LocInfo> results = new ArrayList<LocInfo>();
		DataModel dataModel;
		LocException error;

		@Override
		public void onSuccess(ExecutionResults r) {
			r.forEach(results::add);
		}

		@Override
		public void onDataModel(DataModel dm) {
			dataModel = dm;
		}

		@Override
		public void onError(LocException cause) {
			error = cause;
		}
	}

	private StartAslExecution.Builder asl(String program) {
		return new StartAslExecution.Builder().setAsl(program).setContextPath(new Path(tmp.toString()))
				.setLocale(Locale.ENGLISH).setHistoryEligible(true).setAsync(false);
	}

	@Test
	void runsAnAslProgramThatReadsADelimitedFileAndWritesCsv() throws Exception {
		Files.write(tmp.resolve("in.txt"), "name;age\nann;31\nbob;42\n".getBytes(StandardCharsets.UTF_8));
		Monitor m = new Monitor();
		engine.execute(user, asl("read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out/result.csv") + "\", \"hasHeader\": \"true\"})").build(), m);
		assertEquals(null, m.error);
		assertEquals("name,age\nann,31\nbob,42\n",
				new String(Files.readAllBytes(tmp.resolve("out/result.csv")), StandardCharsets.UTF_8).replace("\r", ""));
		assertEquals(tmp.resolve("out/result.csv").toString(), m.results.get(0).toString());
		assertNotNull(m.dataModel);
		assertEquals("age", m.dataModel.getFields().getField(1).getName());
	}
}
