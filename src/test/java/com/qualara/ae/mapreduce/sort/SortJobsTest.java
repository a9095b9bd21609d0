package com.qualara.ae.mapreduce.sort;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.m3r.java.impl.X10Engine;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.m3r.M3RFileSplit;
import com.qualara.ae.m3r.M3RInputSplitBuilderRegistrar;
import com.qualara.ae.m3r.M3RJobRunner;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.sort.job.BalancingJob;
import com.qualara.ae.mapreduce.sort.job.SamplingJob;
import com.qualara.ae.mapreduce.sort.job.SortJob;
import com.qualara.ae.mapreduce.sort.job.SortJobCommon;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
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
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SortJobsTest {

	@TempDir
	java.nio.file.Path tmp;

	@Test
	void samplingBalancingAndSortGiveTheRecordsInOrderAcrossReducers() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,iodata,delimitedparser,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		ServerMain server = ServerMain.start(settings);
		ServiceRegistrar.get().registerService(M3RInputSplitBuilderRegistrar.class, new M3RInputSplitBuilderRegistrar());
		ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class).register(FileLocInfo.class.getName(), new M3RFileSplit());
		X10Engine.start();
		try {
			List<String> rows = new ArrayList<>();
			List<LocInfo> inputs = new ArrayList<>();
			for (int f = 0; f < 3; f++) {
				StringBuilder csv = new StringBuilder("dept;score\n");
				for (int i = 0; i < 40; i++) {
					String row = "d" + ((i * 7 + f) % 5) + ";" + (10 + (i * 13 + f * 3) % 90);
					rows.add(row);
					csv.append(row).append('\n');
				}
				java.nio.file.Path in = tmp.resolve("in" + f + ".csv");
				Files.writeString(in, csv);
				Properties parser = new Properties();
				parser.setProperty("class", "com.qualara.ae.delimitedparser.DelimitedParser");
				Properties read = new Properties();
				read.put("parser", parser);
				read.setProperty("hasHeader", "true");
				read.setProperty("delimiter", ";");
				inputs.add(new FileLocInfo(new Path(in.toString()), null, read));
			}
			FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			DataModel dm = new DataModel().withFields(new Field.Builder().setName("dept").setStorage(Storage.STRING).build(),
					new Field.Builder().setName("score").setStorage(Storage.STRING).build());
			Path dmPath = new Path(tmp.resolve("dm.xml").toString());
			PropertyUtils.writeFileProperty(dm.toXmlString(), dmPath, fs);
			String out = tmp.resolve("out.csv").toString();

			User user = new User(new Consumer("c1"), "u1");
			ExecutionTracker tracker = (ExecutionTracker) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ExecutionTracker.class }, (p, m, a) -> null);
			SamplingJob sampling = new SamplingJob(user, tracker);
			BalancingJob balancing = new BalancingJob(user, tracker);
			SortJob sort = new SortJob(user, tracker);
			for (SortJobCommon job : List.of(sampling, balancing, sort)) {
				JobProperties props = job.getProperties();
				props.put("execution.id", "e1");
				props.put("context.path", tmp.toString());
				props.put("read.buffer.size", "32768");
				props.put("read.write.injector.mimetype", "*/*");
				props.put("input.data.model", dmPath.asString());
				props.put("sort.fields.list", "dept,score");
				props.put("sort.fields.direction", "a,d");
				props.put("sampling.location", tmp.resolve("sampling.bin").toString());
				props.put("partition.location", tmp.resolve("partition.bin").toString());
				props.put("records.per.sample", "10");
				props.put("total.splits.no", 3);
				job.addInputLocations(inputs);
				job.setOutputPath(tmp.resolve(job.getClass().getSimpleName()).toString());
			}
			sort.getProperties().put("input.data.model.reducer", dmPath.asString());
			StreamComponent write = new StreamComponent.Builder().setId("w").setModuleId("datawrite").setComponentId("datawrite")
					.setParameters(new Parameters(new Parameter[] { Parameter.makeStringParam("dataDestination", out) })).build();
			sort.getProperties().put("output.formatter.stream", new ExecutionStream(new Components(write),
					new DataConnections().connect("w", "application"), null).toXmlString());
			new M3RJobRunner().run(sampling, tracker, null);
			new M3RJobRunner().run(balancing, tracker, null);
			sort.setReducersNumber(3);
			new M3RJobRunner().run(sort, tracker, null);

			java.nio.file.Path parts = tmp.resolve("out.csv").resolve("part-r-out");
			List<String> got = new ArrayList<>();
			for (int r = 0; r < 3; r++) {
				List<String> part = Files.readAllLines(parts.resolve("part-r-" + r));
				assertEquals(true, part.size() > 10, "reducer " + r + " got a share");
				got.addAll(part);
			}
			List<String> expected = rows.stream().sorted((x, y) -> {
				String[] a = x.split(";"), b = y.split(";");
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : b[1].compareTo(a[1]);
			}).map(s -> s.replace(';', ',')).collect(Collectors.toList());
			assertEquals(expected, got.stream().filter(s -> !s.startsWith("dept")).collect(Collectors.toList()));
		} finally {
			X10Engine.stop();
			ServiceRegistrar.get().removeService(M3RInputSplitBuilderRegistrar.class);
			server.stop();
		}
	}
}
