package com.qualara.ae.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.m3r.java.impl.X10Engine;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.m3r.M3RFileSplit;
import com.qualara.ae.m3r.M3RInputSplitBuilderRegistrar;
import com.qualara.ae.m3r.M3RJobRunner;
import com.qualara.ae.dataparallel.job.DPJob;
import com.qualara.ae.mapreduce.common.AnalyticExecutionHelpers;
import com.qualara.ae.mapreduce.join.JoinJob;
import com.qualara.ae.mapreduce.splitfile.SplitJob;
import com.qualara.ae.mapreduce.union.UnionJob;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Storage;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapReduceJobsTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;

	private final User user = new User(new Consumer("c1"), "u1");

	private final ExecutionTracker tracker = (ExecutionTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ExecutionTracker.class }, (p, m, a) -> null);

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,iodata,delimitedparser,"
				+ "asbfparser,asbfwriter,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		server = ServerMain.start(settings);
		ServiceRegistrar.get().registerService(M3RInputSplitBuilderRegistrar.class, new M3RInputSplitBuilderRegistrar());
		ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class).register(FileLocInfo.class.getName(), new M3RFileSplit());
		X10Engine.start();
	}

	@AfterEach
	void stop() {
		X10Engine.stop();
		ServiceRegistrar.get().removeService(M3RInputSplitBuilderRegistrar.class);
		server.stop();
	}

	private static DataModel model(String... names) {
		List<Field> fields = new ArrayList<>();
		for (String n : names)
			fields.add(new Field.Builder().setName(n).setStorage(Storage.STRING).build());
		return new DataModel().withFields(fields.toArray(new Field[0]));
	}

	private String file(String name, String content) throws IOException {
		Files.writeString(tmp.resolve(name), content);
		return tmp.resolve(name).toString();
	}

	private FileLocInfo csv(String name, String content, String branch) throws IOException {
		Properties parser = new Properties();
		parser.setProperty("class", "com.qualara.ae.delimitedparser.DelimitedParser");
		Properties read = new Properties();
		read.put("parser", parser);
		read.setProperty("hasHeader", "true");
		return new FileLocInfo(new com.qualara.utilities.path.Path(file(name, content)), null, read).withBranch(branch);
	}

	private void setUp(JobProperties props) {
		props.put("execution.id", "e1");
		props.put("context.path", tmp.toString());
		props.put("root.folder.path", tmp.toString());
		props.put("read.buffer.size", "4096");
		props.put("read.write.injector.mimetype", "*/*");
		StreamComponent write = new StreamComponent.Builder().setId("w").setModuleId("datawrite").setComponentId("datawrite")
				.setParameters(new Parameters(Parameter.makeStringParam("dataDestination", tmp.resolve("out").toString()),
						Parameter.makeStringParam("dataModelDestination", tmp.resolve("outdm").toString()),
						Parameter.makeStringParam("format", "csv")))
				.build();
		props.put("output.formatter.stream",
				new ExecutionStream(new Components(write), new DataConnections().connect("w", "application"), null).toXmlString());
	}

	private void branch(JobProperties props, String b, DataModel dm) throws IOException {
		props.put("MAPPER_EXECUTION_XML_" + b, file(b + ".xml", new ExecutionStream().toXmlString()));
		props.put("input.mapper.branch.dm." + b, file(b + ".dm", dm.toXmlString()));
		props.put("input.reducer.branch.dm." + b, file(b + ".rdm", dm.toXmlString()));
	}

	/** The lines of every part file under out/, sorted. */
	private List<String> output() throws IOException {
		try (Stream<java.nio.file.Path> files = Files.walk(tmp.resolve("out"))) {
			List<String> lines = new ArrayList<>();
			for (java.nio.file.Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				lines.addAll(Files.readAllLines(f));
			}
			Collections.sort(lines);
			return lines;
		}
	}

	private void run(MapReduceJob job) throws Exception {
		job.setResources(AnalyticExecutionHelpers.loadResources(job.getProperties(), null));
		new M3RJobRunner().run(job, tracker, null);
	}

	@Test
	void unionWritesTheRecordsOfEveryBranch() throws Exception {
		UnionJob job = new UnionJob(user, tracker);
		setUp(job.getProperties());
		branch(job.getProperties(), "a", model("name", "age"));
		branch(job.getProperties(), "b", model("name", "age"));
		job.addInputLocations(List.of(csv("a.csv", "name,age\nann,31\nbob,42\n", "a"), csv("b.csv", "name,age\ncat,27\n", "b")));
		job.setOutputPath(tmp.resolve("job").toString());
		run(job);
		assertEquals(List.of("ann,31", "bob,42", "cat,27"), output());
	}

	@Test
	void joinKeepsTheCombinationsWhoseKeysMatch() throws Exception {
		JoinJob job = new JoinJob(user, tracker);
		JobProperties props = job.getProperties();
		setUp(props);
		branch(props, "people", model("id", "name"));
		branch(props, "ages", model("pid", "age"));
		props.put("@joinType", "Inner");
		props.put("@join-size", "1");
		props.put("@join-L-1-people", "id");
		props.put("@join-R-1-ages", "pid");
		props.put("@branches", "people,ages");
		props.put("@largerBranch", "people");
		props.put("@smallerBranch", "ages");
		props.put("input.data.model.join", file("join.dm", model("id", "name", "pid", "age").toXmlString()));
		Files.createDirectories(tmp.resolve("p"));
		Files.createDirectories(tmp.resolve("g"));
		csv("p/1.csv", "id,name\n1,ann\n2,bob\n", "people");
		csv("g/1.csv", "pid,age\n2,42\n", "ages");
		csv("g/2.csv", "pid,age\n1,31\n9,99\n", "ages");
		job.addInputLocations(List.of(csv("p/2.csv", "id,name\n3,cat\n4,dan\n1,ann\n", "people").withPath(
				new com.qualara.utilities.path.Path(tmp.resolve("p").toString())).withBranch("people"),
				csv("g/3.csv", "pid,age\n", "ages").withPath(new com.qualara.utilities.path.Path(tmp.resolve("g").toString())).withBranch("ages")));
		job.setOutputPath(tmp.resolve("job").toString());
		run(job);
		assertEquals(List.of("1,ann,1,31", "1,ann,1,31", "2,bob,2,42"), output());
	}

	@Test
	void dataParallelMapOnlyJobWritesEverySplit() throws Exception {
		DPJob job = new DPJob(user, "dp", tracker) {
			@Override
			public int getNumberOfReducers(com.qualara.mapreduce.MapReduceSystemInfo sysInfo) {
				return 0;
			}
		};
		setUp(job.getProperties());
		job.getProperties().put("input.data.model", file("in.dm", model("name").toXmlString()));
		Files.createDirectories(tmp.resolve("n"));
		csv("n/1.csv", "name\na\nb\n", null);
		job.addInputLocations(List.of(csv("n/2.csv", "name\nc\n", null).withPath(new com.qualara.utilities.path.Path(tmp.resolve("n").toString()))));
		job.setOutputPath(tmp.resolve("job").toString());
		run(job);
		assertEquals(List.of("a", "b", "c"), output());
	}

	@Test
	void splitDealsTheRecordsToTheParts() throws Exception {
		SplitJob job = new SplitJob(user, tracker);
		JobProperties props = job.getProperties();
		setUp(props);
		props.put("split.parts", "2");
		props.put("input.data.model", file("in.dm", model("name").toXmlString()));
		props.put("input.data.model.reducer", file("in.dm", model("name").toXmlString()));
		job.addInputLocations(List.of(csv("n.csv", "name\na\nb\nc\nd\ne\n", null)));
		job.setOutputPath(tmp.resolve("job").toString());
		run(job);
		assertEquals(List.of("a", "b", "c", "d", "e"), output());
		try (Stream<java.nio.file.Path> parts = Files.list(tmp.resolve("out/part-r-split"))) {
			assertEquals(2, parts.count());
		}
	}
}
