/*
 * Boots the server with the m3rmapreduce module and a map-service client, then runs a job through
 * the runner registered under the name m3r. The job reads a layer of a local map server instead of
 * files. It is a proxy MapReduceJob like those of M3RJobRunnerTest and reuses that class's mapper,
 * reducer and static SORTED list. The expected output is therefore the layer's first fields in
 * sorted order.
 */
package com.qualara.ae.m3r;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.ae.geo.GeoReadTest;
import com.qualara.ae.geo.datareadprovider.reader.GeoLocInfo;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.MapReduceRegistrar;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.stubs.mapservice.LocalMapServer;
import com.qualara.utilities.services.ServiceRegistrar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class M3RModuleTest {

	/** The "m3r" runner of the start runs a job over a map-service layer, split by the module's geo builder. */
	@Test
	void m3rRunnerOfTheStartReadsAMapServiceLayer(@TempDir java.nio.file.Path tmp) throws Exception {
		// A local map server with test data under the temp folder; it is stopped after the server
		// in finally.
		LocalMapServer mapService = GeoReadTest.mapService(tmp.resolve("maps").toFile());
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "pathservice,localfilesystem,orchestrator,esrimapservicesclient,m3rmapreduce");
		settings.setProperty("root.folder.path", tmp.toString());
		ServerMain server = ServerMain.start(settings);
		try {
			// The input is layer id 0 of the city service. A GeoLocInfo rather than a file
			// location, so the module's geo split builder splits it.
			List<LocInfo> inputs = List.of(new GeoLocInfo(null, Map.of("url", mapService.getServiceUrl("city"), "id", "0")));
			JobProperties props = new JobProperties();
			props.put("execution.id", "e1");
			User user = new User(new Consumer("c1"), "alice");
			String out = tmp.resolve("out").toString();
			MapReduceJob job = (MapReduceJob) Proxy.newProxyInstance(MapReduceJob.class.getClassLoader(), new Class<?>[] { MapReduceJob.class },
					(p, m, a) -> {
						switch (m.getName()) {
						case "getProperties": return props;
						case "getInputLocations": return inputs;
						case "getUser": return user;
						case "getName": return "roads";
						case "getOutputPath": return out;
						case "getMapperClass": return M3RJobRunnerTest.NameMapper.class;
						case "getReducerClass": return M3RJobRunnerTest.NameReducer.class;
						case "getNumberOfReducers": return 1;
						default: return null;
						}
					});
			// Cleared because SORTED is static and also filled by M3RJobRunnerTest.
			M3RJobRunnerTest.SORTED.clear();
			// The runner is looked up by name and built, then run with null for its other two
			// arguments.
			ServiceRegistrar.get().getService(MapReduceRegistrar.class).getMapReduceRunner("m3r").build().run(job, null, null);
			List<String> ids = new ArrayList<String>();
			// Twelve strings, 101 through 112. All have three digits, so numeric and string order
			// agree with the sorted reducer output.
			for (int id = 101; id <= 112; id++)
				ids.add(String.valueOf(id));
			assertEquals(ids, M3RJobRunnerTest.SORTED);
		} finally {
			server.stop();
			mapService.stop();
		}
	}
}
