/*
 * Runs a read, bin and write program end to end on a small semicolon-delimited file and checks the
 * binned CSV it writes. The server starts from a Properties object that names its modules and
 * folders. The program goes to the AnalyticEngine service as a synchronous StartAslExecution, and
 * an anonymous monitor stores any error for the assertions that follow.
 */
package com.qualara.ae.binningexecutionshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinningShellTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void binsAFieldInEqualWidthIntervalsOfItsRange() throws Exception {
		Properties settings = new Properties();
		// The modules are given as one comma-separated property value; the run needs the reader,
		// parser, writer and binning entries named here.
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,"
				+ "defaultenvselector,orchestrator,aslfunctionsprovider,iodata,delimitedparser,binreadwriteinjector,asbfparser,"
				+ "asbfwriter,csvwriter,binningexecutionshell");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		ServerMain server = ServerMain.start(settings);
		try {
			// Scores 10, 35, 50, 12 and 49 span 10 to 50, so each of the four bins is 10 wide. 35
			// gives (35-10)/10 = 2.5, which is bin 3. 49 gives 3.9, which is bin 4. 50 would give
			// bin 5 but is kept in bin 4. Row e has no score and gets no bin.
			Files.writeString(tmp.resolve("in.csv"), "name;score\na;10\nb;35\nc;50\nd;12\ne;;\nf;49\n");
			String asl = "read({\"location\": \"" + tmp.resolve("in.csv") + "\", \"delimiter\": \";\", \"hasHeader\": \"true\"})"
					+ " -> bin({\"field\": \"score\", \"bins\": 4}) -> write({\"location\": \"" + tmp.resolve("out/binned.csv") + "\"})";
			// A one-element array lets the anonymous monitor store the error, since it can only
			// capture effectively final locals.
			final LocException[] error = new LocException[1];
			User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));
			// The output file is read right after execute returns, and that relies on
			// setAsync(false).
			ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, new StartAslExecution.Builder().setAsl(asl)
					.setContextPath(new Path(tmp.toString())).setLocale(Locale.ENGLISH).setAsync(false).build(),
					new ExecutionMonitorBase() {
						@Override
						public void onError(LocException cause) {
							error[0] = cause;
						}

						@Override
						public void onSuccess(ExecutionResults results) {
						}
					});
			// A null here means onError was never called during the run.
			assertNull(error[0]);
			// range 10..50 in 4 bins of width 10; the maximum falls in the last
			assertEquals(List.of("a,10,1", "b,35,3", "c,50,4", "d,12,1", "e,,", "f,49,4"),
					Files.readAllLines(tmp.resolve("out/binned.csv")));
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails.
			server.stop();
		}
	}
}
