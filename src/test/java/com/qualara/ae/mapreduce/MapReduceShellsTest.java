/*
 * Boots a full server and runs director code through the analytic engine on the map-reduce
 * execution shells and the M3R runner, then reads back what they wrote. Each test writes
 * header-bearing CSV inputs into the per-test temp folder, wraps them in reader components and
 * attaches them to a DirectorCode with an execution plan. It runs the code through execute, whose
 * Monitor collects output locations or the error. run and parts parse each output file with the
 * asbf parser. lines reads plain text for tests that write through a post execution.
 */
package com.qualara.ae.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.asl.compiler.AslCompiler;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.impl.StartCodeExecution;
import com.qualara.ae.orchestrator.director.DirectorResultsLocInfo;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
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
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.DataParallelPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.JoinExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.NamedExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.UnionExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.IterationDataPointer;
import com.qualara.analyticframework.directorapi.plans.mixins.JobDimension;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.ae.dataparallel.impl.LocalToMR;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.mapreduce.Binary;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map-reduce shells run director code through the engine, on the M3R runner, from the start. */
class MapReduceShellsTest {

	/**
	 * A fresh folder per test, holding the server root, the engine temp folder and all inputs and
	 * outputs.
	 */
	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;

	/**
	 * The user every run executes as, carrying EXECUTE permission.
	 */
	private final User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));

	/**
	 * Two STRING fields, id then name, matching the header of the people CSV inputs.
	 */
	private final DataModel people = model("id", "name");

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,defaultenvselector,"
				+ "orchestrator,localClient,aslfunctionsprovider,iodata,delimitedparser,asbfparser,binreadwriteinjector,asbfwriter,csvwriter,jsonwriter,"
				+ "binningexecutionshell,mapreducesplitfile,mapreducedataparallel,mapreduceunion,mapreducejoin,m3rmapreduce");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		server = ServerMain.start(settings);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Every field is stored as STRING, so values read back print as their text.
	 */
	private static DataModel model(String... names) {
		List<Field> fields = new ArrayList<>();
		for (String n : names)
			fields.add(new Field.Builder().setName(n).setStorage(Storage.STRING).build());
		return new DataModel().withFields(fields.toArray(new Field[0]));
	}

	/** A reader of CSV files (with a header) made in the folder dir of the temp folder, two lines each. */
	private InputDataComponent csv(String dir, DataModel dm, String... lines) throws IOException {
		// lines holds header and body in pairs; the pair starting at index i goes to i.csv, so
		// four lines give 0.csv and 2.csv. A body may hold several rows joined by newlines. The
		// reader id is r plus dir.
		java.nio.file.Path folder = Files.createDirectories(tmp.resolve(dir));
		for (int i = 0; i < lines.length; i += 2)
			Files.writeString(folder.resolve(i + ".csv"), String.join("\n", lines[i], lines[i + 1]) + "\n");
		Properties parser = new Properties();
		parser.setProperty("class", "com.qualara.ae.delimitedparser.DelimitedParser");
		Properties read = new Properties();
		read.put("parser", parser);
		read.setProperty("hasHeader", "true");
		LocInfo loc = new FileLocInfo(new Path(folder.toString()), null, read);
		StreamComponent reader = new StreamComponent.Builder().setId("r" + dir).setModuleId("dataread").setComponentId("dataread").build();
		return new InputDataComponent(reader, List.of(loc), dm);
	}

	/**
	 * A local execution holding only the reader, named so join criteria can refer to it by branch
	 * name.
	 */
	private static LocalExecution branch(String name, InputDataComponent reader) {
		LocalExecution b = new LocalExecution();
		b.setStreamName(name);
		b.add(reader);
		return b;
	}

	/** Runs the code on the shell of the given name and gives the records it wrote, sorted. */
	private List<String> run(DirectorCode code, String shell, DataModel input) throws IOException {
		// All output files are flattened into one list and sorted as strings, so the result does
		// not depend on which task wrote which record.
		List<String> lines = new ArrayList<>();
		for (List<String> part : parts(code, shell, input))
			lines.addAll(part);
		Collections.sort(lines);
		return lines;
	}

	/** Runs the code on the shell of the given name (null: the code's own). */
	private Monitor execute(DirectorCode code, String shell, DataModel input) {
		// Runs synchronously, so the monitor is complete when execute returns. A non-null shell
		// name is resolved through ExecutionShellRegistrar.byName.
		Monitor m = new Monitor();
		ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, new StartCodeExecution.Builder().setExecutionData(code)
				.setContextPath(new Path(tmp.toString())).setLocale(Locale.ENGLISH).setAsync(false).setDataModel(input)
				.setAslRuntime(new AslCompiler(ServiceRegistrar.get().getService(FunctionHolder.class)).compile("val x = 1"))
				.setPreferredExecutionShell(shell == null ? null
						: ServiceRegistrar.get().getService(ExecutionShellRegistrar.class).byName(shell)).build(), m);
		// Errors reach the monitor rather than being thrown, so they are rethrown here for
		// assertThrows.
		if (m.error != null)
			throw m.error;
		return m;
	}

	/** Runs the code on the shell of the given name and gives the records of each file it wrote. */
	private List<List<String>> parts(DirectorCode code, String shell, DataModel input) throws IOException {
		// Each regular file under each result location becomes one list of records, each joined by
		// commas; a record with fields 1 and ann gives 1,ann. One list per file lets tests check
		// order within a part.
		List<List<String>> parts = new ArrayList<>();
		for (String location : execute(code, shell, input).results) {
			try (Stream<java.nio.file.Path> files = Files.walk(java.nio.file.Paths.get(location))) {
				for (java.nio.file.Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
					// A new parser per file, since init binds it to one input stream.
					Parser parser = ServiceRegistrar.get().getService(IODataService.class).createParser("asbf");
					parser.init(Files.newInputStream(f), new Properties());
					List<String> lines = new ArrayList<>();
					for (Iterator<Record> it = parser.iterator(); it.hasNext();) {
						Record rec = it.next();
						StringBuilder line = new StringBuilder();
						for (int i = 0; i < rec.getNumFields(); i++)
							line.append(i > 0 ? "," : "").append(rec.getField(i).getUnderlyingValue());
						lines.add(line.toString());
					}
					parts.add(lines);
				}
			}
		}
		return parts;
	}

	/** Keeps where the data of the results is: a shell's records results, or the files of a director's run. */
	static class Monitor extends ExecutionMonitorBase {
		/**
		 * Director results add each result's location; plain file locations add their path.
		 * Data-model files are skipped, as they hold a model and not records.
		 */
		final List<String> results = new ArrayList<>();
		/**
		 * Set by onError and checked by execute after the run.
		 */
		LocException error;

		@Override
		public void onSuccess(ExecutionResults r) {
			for (LocInfo l : r)
				if (l instanceof DirectorResultsLocInfo)
					for (DirectorExecutionResults.Result d : ((DirectorResultsLocInfo) l).getResults())
						results.add(d.getLocation());
				else if (l instanceof FileLocInfo && !(l instanceof DataModelFileLocInfo))
					results.add(((FileLocInfo) l).getPath().asString());
		}

		@Override
		public void onError(LocException cause) {
			error = cause;
		}
	}

	/**
	 * Director code with a LocalToMR director and the given plan.
	 */
	private static DirectorCode code(ExecutionPlan plan) {
		return new DirectorCode(new LocalToMR()).setExecutionPlan(plan);
	}

	@Test
	void unionRunsBothBranchesIntoOneOutput() throws Exception {
		DirectorCode code = code(new UnionExecutionPlan() { });
		// Branch a has two rows in one file and branch b one row; the union must give all three.
		code.getMembers().add(branch("a", csv("a", people, "id,name", "1,ann\n2,bob")));
		code.getMembers().add(branch("b", csv("b", people, "id,name", "3,cat")));
		assertEquals(List.of("1,ann", "2,bob", "3,cat"), run(code, "UnionJob", null));
	}

	@Test
	void joinMatchesTheBranchesOnTheirKeys() throws Exception {
		JoinExecutionPlan.Criterion byId = new JoinExecutionPlan.Criterion() {
			public String getLeftBranch() { return "people"; }
			public String getLeftField() { return "id"; }
			public String getRightBranch() { return "ages"; }
			public String getRightField() { return "pid"; }
		};
		DirectorCode code = code(new JoinExecutionPlan() {
			public JoinType getJoinType() { return JoinType.Inner; }
			public List<Criterion> getCriteria() { return List.of(byId); }
		});
		// the larger branch's files go to their own tasks, each with all the files of the other
		code.getMembers().add(branch("people", csv("p", people, "id,name", "1,ann\n2,bob", "id,name", "3,cat\n4,dan\n1,ann")));
		// people has files of two and three rows, with id 1 in both, and ages files of one and two
		// rows.
		code.getMembers().add(branch("ages", csv("g", model("pid", "age"), "pid,age", "2,42", "pid,age", "1,31\n9,99")));
		// Each row is the left fields then the right ones. Id 1 appears twice in people and
		// matches 1,31 both times, and 2 matches 2,42. Ids 3, 4 and 9 have no partner under an
		// inner join.
		assertEquals(List.of("1,ann,1,31", "1,ann,1,31", "2,bob,2,42"), run(code, "JoinJob", null));
	}

	/** A plan named for the splitter, asking for three parts. */
	interface SplitPlan extends NamedExecutionPlan, JobDimension { }

	@Test
	void splitterDealsTheRecordsIntoParts() throws Exception {
		// getNumReducersHint of 3 asks for three parts.
		DirectorCode code = code(new SplitPlan() {
			public String getName() { return "SplitterJob"; }
			public Integer getNumMappersHint() { return null; }
			public Integer getNumReducersHint() { return 3; }
		});
		code.addPreOp(csv("n", people, "id,name", "1,a\n2,b\n3,c", "id,name", "4,d\n5,e"));
		assertEquals(List.of("1,a", "2,b", "3,c", "4,d", "5,e"), run(code, "SplitterJob", people));
		// The walk covers the whole temp folder, and four files named part-r- are expected.
		try (Stream<java.nio.file.Path> parts = Files.walk(tmp).filter(p -> p.getFileName().toString().startsWith("part-r-"))) {
			assertEquals(4, parts.count());
		}
	}

	/** A data-parallel plan sorting on name, descending, with two reducers. */
	interface SortedPlan extends DataParallelPlan, SortSpec, JobDimension { }

	/** A reduce stream of one datawrite (which gives on the records it writes) to a side file. */
	private ExecutionStream sideCopy() {
		// The component id r is the one the data connection names. Its records also flow on to the
		// application output, which parts reads.
		StreamComponent c = new StreamComponent.Builder().setId("r").setModuleId("datawrite").setComponentId("datawrite")
				.setParameters(new Parameters(Parameter.makeStringParam("dataDestination", tmp.resolve("side.csv").toString()),
						Parameter.makeStringParam("format", "csv")))
				.build();
		return new ExecutionStream(new Components(c), new DataConnections().connect("r", "application"), null);
	}

	@Test
	void dataParallelSortsTheReducersInput() throws Exception {
		// Two reducers, each input sorted on name descending.
		DirectorCode code = code(new SortedPlan() {
			public ExecutionStream getMapStream() { return null; }
			public ExecutionStream getReduceStream() { return sideCopy(); }
			// a field the records do not have is left out with its direction
			public Set<Tuple2<String, Direction>> getSortingFields() {
				return new java.util.LinkedHashSet<>(List.of(new Tuple2<>("nosuch", Direction.ASC), new Tuple2<>("name", Direction.DESC)));
			}
			public Set<Tuple2<String, Direction>> getSecondarySortingFields() { return null; }
			public Integer getNumMappersHint() { return null; }
			public Integer getNumReducersHint() { return 2; }
		});
		code.addPreOp(csv("n", people, "id,name", "1,c\n2,a\n3,e", "id,name", "4,b\n5,d\n6,a"));
		List<String> all = new ArrayList<>();
		// Each output file is checked alone: its rows must already be in descending order of the
		// second comma field. Order holds only within a part, so the rows are pooled and sorted
		// for the final check.
		for (List<String> part : parts(code, "DataParallelJob", people)) {
			List<String> sorted = new ArrayList<>(part);
			// The sort is stable, so the ties of equal names keep the part's order and cannot fail
			// the check.
			sorted.sort(Comparator.comparing((String l) -> l.split(",")[1]).reversed());
			assertEquals(sorted, part);
			all.addAll(part);
		}
		Collections.sort(all);
		assertEquals(List.of("1,c", "2,a", "3,e", "4,b", "5,d", "6,a"), all);
	}

	@Test
	void dataParallelRunsTheLocalRunAsAMapReduceJob() throws Exception {
		// LocalToMR directs its own data-parallel plan: the director's shell runs it on "DataParallelJob"
		DirectorCode code = new DirectorCode(new LocalToMR()).setExecutionPlan(new LocalToMR());
		// One LocalToMR instance serves as both director and plan.
		code.addPreOp(csv("n", people, "id,name", "1,a", "id,name", "2,b"));
		assertEquals(List.of("1,a", "2,b"), run(code, null, people));

		// a plan of another kind is refused
		LocException e = org.junit.jupiter.api.Assertions.assertThrows(LocException.class,
				() -> run(code(new UnionExecutionPlan() { }), "DataParallelJob", people));
		assertEquals(ApplicationCode.ANALYTIC_NO_DATA_PARALLEL_PLAN, e.getLocMsg().getMsgId());
	}

	/** A post execution writing to the file of the temp folder (its data model beside it), naming no format. */
	private LocalExecution writeTo(String file) {
		// The data model goes beside the file, its name with .xml appended.
		Path out = new Path(tmp.resolve(file).toString());
		Path dm = new Path(tmp.resolve(file + ".xml").toString());
		// Paths are passed as URIs. The anonymous subclass's initializer records the data file and
		// its data model as outputs; the Monitor later skips the model.
		return new LocalExecution(new OutputDataComponent(new StreamComponent.Builder().setId("w").setModuleId("datawrite")
				.setComponentId("datawrite").setParameters(new Parameters(Parameter.makeStringParam("dataDestination", out.asUri()),
						Parameter.makeStringParam("dataModelDestination", dm.asUri()))).build()) {
			{
				dataModelLocation = new DataModelFileLocInfo(dm);
				outputLocations.add(new FileLocInfo(out));
				outputLocations.add(dataModelLocation);
			}
		});
	}

	/** The text lines of the files under the temp folder's path, sorted. */
	private List<String> lines(String path) throws IOException {
		// The destination may be a folder of part files, so the whole tree is walked and every
		// file's lines are pooled.
		try (Stream<java.nio.file.Path> files = Files.walk(tmp.resolve(path))) {
			List<String> lines = new ArrayList<>();
			for (java.nio.file.Path f : files.filter(Files::isRegularFile).collect(Collectors.toList()))
				lines.addAll(Files.readAllLines(f));
			Collections.sort(lines);
			return lines;
		}
	}

	@Test
	void mapOnlyTasksWithoutMapStreamWriteInTheirDestinationsFormat() throws Exception {
		// the writer runs as each task's stream; it names no format and the part files have no extension
		LocalToMR d = new LocalToMR();
		DirectorCode code = new DirectorCode(d).setExecutionPlan(d);
		code.addPreOp(csv("n", people, "id,name", "1,a", "id,name", "2,b"));
		code.setPostExecution(writeTo("out/rows.csv"));
		// The monitor's results are not used; the written files are read directly below.
		execute(code, null, people);
		assertEquals(List.of("1,a", "2,b"), lines("out/rows.csv"));
	}

	@Test
	void mapOnlyRunToAWriterWithoutParserReachesItsDestination() throws Exception {
		// JSON has a writer and no parser: the run keeps the tasks' output and its data model all the same
		LocalToMR d = new LocalToMR();
		DirectorCode code = new DirectorCode(d).setExecutionPlan(d);
		// The second file row has a quoted name holding a comma, which must survive as one JSON
		// value.
		code.addPreOp(csv("n", people, "id,name", "1,ann\n2,\"bob, jr\"", "id,name", "3,cat"));
		code.setPostExecution(writeTo("out/dpn.json"));
		execute(code, null, people);
		String json = String.join("", lines("out/dpn.json"));
		for (String row : List.of("{\"id\":\"1\",\"name\":\"ann\"}", "{\"id\":\"2\",\"name\":\"bob, jr\"}", "{\"id\":\"3\",\"name\":\"cat\"}"))
			org.junit.jupiter.api.Assertions.assertTrue(json.contains(row), json);
		// The data model written beside the JSON is parsed back, and its second field must be
		// name.
		assertEquals("name", new DataModel().fromXMLString(Files.readString(tmp.resolve("out/dpn.json.xml"))).getFields().getField(1).getName());
	}

	interface PlanOnIterations extends DataParallelPlan, JobDimension, IterationDataPointer { }

	/** A map-only plan of the map stream over the results of the given iterations (none: the input). */
	private static PlanOnIterations mapOnly(ExecutionStream map, IterationDataPointer.Source... from) {
		// Zero reducers make the plan map-only. from lists the iteration sources to read; with
		// none, the plan reads the code's input.
		return new PlanOnIterations() {
			public ExecutionStream getMapStream() { return map; }
			public ExecutionStream getReduceStream() { return null; }
			public Integer getNumMappersHint() { return null; }
			public Integer getNumReducersHint() { return 0; }
			public Source[] readDataFromInputs() { return from; }
		};
	}

	@Test
	void aSecondIterationReadsTheFirstsResultsUnderTheirModel() throws Exception {
		DataModel scores = model("id", "name", "score");
		// the first iteration bins the scores of each task (a fourth field), the second reads its results
		StreamComponent bin = new StreamComponent.Builder().setId("b").setModuleId("bin").setComponentId("bin")
				.setParameters(new Parameters(Parameter.makeStringParam("field", "score"), Parameter.makeStringParam("bins", "2"))).build();
		// The first plan's map stream is the binning component, connected to the application
		// output.
		PlanOnIterations first = mapOnly(new ExecutionStream(new Components(bin), new DataConnections().connect("b", "application"), null));
		// The second plan has no map stream and reads the results of iteration 0, the lambda's
		// value.
		PlanOnIterations second = mapOnly(null, (IterationDataPointer.IterationSource) () -> 0);
		// done counts finished iterations, raised by postAnalyze: the first plan runs while done
		// is 0, the second after it, and the director finishes at 2.
		IterativeExecutionDirector twice = new IterativeExecutionDirector() {
			int done;
			public DirectorDescriptor getDescriptor() { return null; }
			public ExecutionPlan getExecutionPlan() { return done == 0 ? first : second; }
			public boolean finished() { return done == 2; }
			public int getNumIterationsHint() { return 2; }
			public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) { done++; return results; }
		};
		DirectorCode code = new DirectorCode(twice);
		code.setInputDataModel(scores);
		code.addPreOp(csv("s", scores, "id,name,score", "1,a,10\n2,b,20", "id,name,score", "3,c,30\n4,d,40"));
		code.setPostExecution(writeTo("out/binned.csv"));
		execute(code, null, scores);
		// Each task bins its own two scores into two bins, so in both files the lower score gets 1
		// and the higher 2: 10→1, 20→2, 30→1, 40→2.
		assertEquals(List.of("1,a,10,1", "2,b,20,2", "3,c,30,1", "4,d,40,2"), lines("out/binned.csv"));
	}

	@Test
	void aWriteInTheMapStreamTakesItsDestinationsFormat() throws Exception {
		// the map stream's write names no format; each task writes its part under side.csv
		StreamComponent bin = new StreamComponent.Builder().setId("b").setModuleId("bin").setComponentId("bin")
				.setParameters(new Parameters(Parameter.makeStringParam("field", "id"), Parameter.makeStringParam("bins", "2"))).build();
		// The side write gives data and data-model destinations but no format; each task's part
		// under side.csv must still be CSV text.
		StreamComponent side = new StreamComponent.Builder().setId("w").setModuleId("datawrite").setComponentId("datawrite")
				.setParameters(new Parameters(Parameter.makeStringParam("dataDestination", tmp.resolve("side.csv").toString()),
						Parameter.makeStringParam("dataModelDestination", tmp.resolve("side.xml").toString()))).build();
		DirectorCode code = code(mapOnly(new ExecutionStream(new Components(bin, side),
				new DataConnections().connect("b", "w").connect("w", "application"), null)));
		code.addPreOp(csv("n", people, "id,name", "1,ann\n2,bob", "id,name", "3,cat"));
		// Binning on id per task: the two-row file gives ids 1 and 2 bins 1 and 2, and the one-row
		// file gives id 3 bin 1.
		assertEquals(List.of("1,ann,1", "2,bob,2", "3,cat,1"), run(code, "DataParallelJob", people));
		List<List<String>> parts = new ArrayList<>();
		for (String task : List.of("part-m-0", "part-m-1"))
			parts.add(Files.readAllLines(tmp.resolve("side.csv").resolve(task)));
		// Parts are ordered by size, one-row part first, so the check does not depend on which
		// task read which file.
		parts.sort(Comparator.comparing(List::size));
		assertEquals(List.of(List.of("3,cat,1"), List.of("1,ann,1", "2,bob,2")), parts);
	}

	@Test
	void sharedDataKeepsTheInputDataTheStreamHas() {
		// The initializer sets the stream's application input data to one id, c1, mapped to null.
		ExecutionStream s = new ExecutionStream() {{ applicationInputData = new IdMapping<>("c1", null); }};
		// The anonymous subclass exposes augmentStreamWithSharedData through augment. With null
		// for the other two arguments, the stream's own input id c1 must remain the only one.
		ExecutionStream out = new MapReduceTask<Object, Record, Binary, Binary>(true) {
			ExecutionStream augment() { return augmentStreamWithSharedData(s, null, null); }
		}.augment();
		assertEquals(Set.of("c1"), out.getApplicationInputData().getIdsSet());
	}
}
