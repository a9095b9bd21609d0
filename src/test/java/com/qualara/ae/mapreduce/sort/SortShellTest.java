/*
 * Runs a sort job end to end on an in-process server that is started with the modules the sort
 * shell needs. The test writes three semicolon-delimited CSV inputs and submits a DirectorCode
 * carrying a SortExecutionPlan to the AnalyticEngine, with the SortJob shell preferred. The plan's
 * map stream runs a binning component that adds a third field. The sorting fields live in a set
 * that the test edits between runs. run and execute gather the results and errors through the
 * monitor, and rows reads each reducer's part file back in reducer order so the overall order can
 * be checked.
 */
package com.qualara.ae.mapreduce.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.codegen.AslDef;
import com.qualara.ae.asl.compiler.terms.Asl;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.impl.StartCodeExecution;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.orchestrator.director.DirectorRecordsResult;
import com.qualara.ae.orchestrator.director.DirectorResultsLocInfo;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.SortExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec.Direction;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.Record;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SortShellTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void sortsOnTwoKeysThroughTheSortShellOnTheM3RRunner() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,"
				+ "defaultenvselector,orchestrator,aslfunctionsprovider,iodata,delimitedparser,binreadwriteinjector,asbfparser,"
				+ "asbfwriter,csvwriter,binningexecutionshell,m3rmapreduce,mapreducesort");
		// These three settings are compared with Config after the first run, to show the job's
		// tasks did not overwrite the server's values.
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		settings.setProperty("enable.resume", "true");
		ServerMain server = ServerMain.start(settings);
		try {
			List<LocInfo> inputs = new ArrayList<>();
			// Three files of 30 rows each give the 90 records counted after the run.
			for (int f = 0; f < 3; f++) {
				StringBuilder csv = new StringBuilder("dept;score\n");
				// Each row's dept is d0 to d3 from (i*7+f) % 4, and its score is 10 plus
				// (i*13+f*3) % 90, so every score has two digits. For example, f=0 and i=1 gives
				// "d3;23".
				for (int i = 0; i < 30; i++)
					csv.append("d" + ((i * 7 + f) % 4) + ";" + (10 + (i * 13 + f * 3) % 90)).append('\n');
				java.nio.file.Path in = tmp.resolve("in" + f + ".csv");
				Files.writeString(in, csv);
				Properties parser = new Properties();
				parser.setProperty("class", "com.qualara.ae.delimitedparser.DelimitedParser");
				Properties read = new Properties();
				read.put("parser", parser);
				read.setProperty("hasHeader", "true");
				read.setProperty("delimiter", ";");
				// The parser properties name the delimited parser class, the ";" delimiter and a
				// header line, so the "dept;score" line is not read as data.
				inputs.add(new FileLocInfo(new Path(in.toString()), null, read));
			}
			// A LinkedHashSet keeps insertion order, so dept is the first key and score the
			// second. The plan returns this same set, so clearing and refilling it changes what
			// later runs sort on.
			final Set<Tuple2<String, Direction>> keys = new LinkedHashSet<>();
			keys.add(new Tuple2<>("dept", Direction.ASC));
			keys.add(new Tuple2<>("score", Direction.DESC));
			// The director only returns a null descriptor. The plan supplies the map stream, no
			// reduce stream, the shared sorting fields and no secondary sorting fields.
			DirectorCode code = new DirectorCode((ExecutionDirector) () -> (DirectorDescriptor) null).setExecutionPlan(new SortExecutionPlan() {
				public ExecutionStream getMapStream() {
					// the mappers run a stream first: the binning component adds a field
					StreamComponent bin = new StreamComponent.Builder().setId("b").setModuleId("bin").setComponentId("bin")
							.setParameters(new Parameters(Parameter.makeStringParam("field", "score"), Parameter.makeStringParam("bins", "3"))).build();
					// The only connection runs from the bin component "b" to "application".
					return new ExecutionStream(new Components(bin), new DataConnections().connect("b", "application"), null);
				}

				public ExecutionStream getReduceStream() {
					return null;
				}

				public Set<Tuple2<String, Direction>> getSortingFields() {
					return keys;
				}

				public Set<Tuple2<String, Direction>> getSecondarySortingFields() {
					return null;
				}
			});
			code = (DirectorCode) code.withInputLocations(inputs);
			// Both fields are declared as strings, so score is ordered as text. Two-digit scores
			// keep text order the same as numeric order.
			DataModel dm = new DataModel().withFields(new Field.Builder().setName("dept").setStorage(Storage.STRING).build(),
					new Field.Builder().setName("score").setStorage(Storage.STRING).build());
			// The user is granted EXECUTE permission so the engine will run the code.
			User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));
			final List<LocInfo> results = new ArrayList<>();
			// A one-element array lets the anonymous monitor store the error where the test can
			// read it.
			final LocException[] error = new LocException[1];
			run(user, code, dm, results, error);
			assertNull(error[0]);
			// the tasks ran in this process with their job's settings, the server keeps its own
			assertEquals(List.of(tmp.resolve("root").toString(), tmp.resolve("as-temp").toString(), "true"),
					java.util.Arrays.asList(Config.getString("root.folder.path"), Config.getString("ae.temp.path"), Config.getString("enable.resume")));
			// rows expects exactly three reducer part files.
			List<String> got = rows(results, 3);
			assertEquals(90, got.size());
			// Every row must be a dept, a two-digit score and a bin of 1, 2 or 3, which shows the
			// map stream added the third field to each record.
			assertTrue(got.stream().allMatch(x -> x.matches("d\\d,\\d\\d,[123]")), "the map stream binned each record");
			List<String> sorted = new ArrayList<>(got);
			// The expected order is dept ascending, then score descending; swapping the operands
			// in b[1].compareTo(a[1]) reverses the score comparison.
			sorted.sort((x, y) -> {
				String[] a = x.split(","), b = y.split(",");
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : b[1].compareTo(a[1]);
			});
			// The parts are read in reducer order, so equality shows that each part is sorted and
			// that reducers 0, 1 and 2 hold consecutive ranges.
			assertEquals(sorted, got);

			// a sort field the records do not have is left out with its direction
			keys.clear();
			keys.add(new Tuple2<>("nosuch", Direction.ASC));
			keys.add(new Tuple2<>("score", Direction.DESC));
			results.clear();
			// A fresh DirectorCode reuses the director and the plan, whose key set now holds
			// nosuch and score.
			run(user, (DirectorCode) new DirectorCode(code.getDirector()).setExecutionPlan(code.getExecutionPlan()).withInputLocations(inputs),
					dm, results, error);
			assertNull(error[0]);
			List<String> scores = new ArrayList<>();
			for (String row : rows(results, 3))
				scores.add(row.split(",")[1]);
			List<String> descending = new ArrayList<>(scores);
			// Reverse natural order of two-digit strings is the same as descending numeric order.
			descending.sort(java.util.Comparator.reverseOrder());
			// Scores descend across all three parts, so the missing field was dropped and score
			// acted as the only key.
			assertEquals(descending, scores);

			// a sort field the records do not have fails the run with the task's message
			keys.clear();
			keys.add(new Tuple2<>("nosuch", Direction.ASC));
			// This run reuses code with nosuch as the only key, and the failure is expected to
			// arrive through onError.
			run(user, code, dm, results, error);
			// The cause's text must carry the ANALYTIC_SORT_OPERATION_FAILURE code; the cause text
			// is also the assertion message when this check fails.
			assertTrue(String.valueOf(error[0].getCause()).contains(ApplicationCode.ANALYTIC_SORT_OPERATION_FAILURE.getCode()),
					String.valueOf(error[0].getCause()));
		} finally {
			// The server is stopped in finally, so a failed assertion still shuts it down.
			server.stop();
		}
	}

	/** The records of each reducer's range, in order: <result folder>/part-r-<reducer>. */
	private static List<String> rows(List<LocInfo> results, int reducers) throws Exception {
		List<String> got = new ArrayList<>();
		// Only the first LocInfo's first result is read; its location is the folder that holds the
		// part files.
		DirectorExecutionResults.Result r = ((DirectorResultsLocInfo) results.get(0)).getResults().getResults().get(0);
		java.nio.file.Path parts = java.nio.file.Path.of(r.getLocation());
		// The folder must hold exactly one file per reducer.
		assertEquals(reducers, parts.toFile().list().length);
		for (int p = 0; p < reducers; p++) {
			// A parser is created for each part from the parser name that the result reports.
			Parser parser = ServiceRegistrar.get().getService(IODataService.class).createParser(((DirectorRecordsResult) r).getParserName());
			parser.init(Files.newInputStream(parts.resolve("part-r-" + p)), new Properties());
			int before = got.size();
			for (Record rec : parser)
				got.add(rec.getField(0).getUnderlyingValue() + "," + rec.getField(1).getUnderlyingValue() + "," + rec.getField(2).getUnderlyingValue());
			// Each part must hold at least 15 of the 90 records, so no reducer is left nearly
			// empty.
			assertTrue(got.size() - before >= 15, "the split points share the records among the reducers");
		}
		return got;
	}

	/**
	 * error is cleared first so that a value left from an earlier run cannot pass as this run's
	 * result.
	 */
	private void run(User user, DirectorCode code, DataModel dm, final List<LocInfo> results, final LocException[] error) {
		error[0] = null;
		try {
			execute(user, code, dm, results, error);
		} catch (LocException e) {
			// a synchronous run also throws what it reports
		}
	}

	/**
	 * Because async is false, the call returns only after the job ends and the monitor has filled
	 * either results or error.
	 */
	private void execute(User user, DirectorCode code, DataModel dm, final List<LocInfo> results, final LocException[] error) {
		ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, new StartCodeExecution.Builder()
				.setExecutionData(code).setDataModel(dm).setAslRuntime(new AslRuntime(new Asl(new AslDef(null), null)))
				.setContextPath(new Path(tmp.toString())).setLocale(Locale.ENGLISH).setAsync(false)
				.setPreferredExecutionShell(ServiceRegistrar.get().getService(ExecutionShellRegistrar.class).byName("SortJob"))
				.build(), new ExecutionMonitorBase() {
					@Override
					public void onError(LocException cause) {
						error[0] = cause;
					}

					@Override
					public void onSuccess(ExecutionResults r) {
						// Each entry of the execution results is appended to the caller's list.
						r.forEach(results::add);
					}
				});
	}
}
