/*
 * Runs iterative execution directors through the analytic engine, with a post-execution write of
 * the director's results to a data file and a data model file, and checks the written output, the
 * reported locations and the failure of a plan no shell runs. It also round-trips
 * DirectorRunnerState through a data stream, and checks that DirectorResultsHandler keeps only
 * parse results named by a post-analysis result and deletes the rest. Each test starts a fresh
 * server over a temporary root.
 */
package com.qualara.ae.orchestrator.director;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.director.locs.DirFileLocInfo;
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
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.UnionExecutionPlan;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.InputStream;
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

class DirectorRunnerTest {

	@TempDir
	java.nio.file.Path tmp;

	private ServerMain server;
	private final User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,objectstore,notification,"
				+ "defaultenvselector,orchestrator,localClient,aslfunctionsprovider,iodata,asbfparser,delimitedparser,"
				+ "binreadwriteinjector,asbfwriter,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		server = ServerMain.start(settings);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Plans nothing (each iteration runs in the empty director shell) and, in each post-analysis,
	 * gives the iteration number as a one-record result without a location; finished after three.
	 */
	static class CountingDirector implements IterativeExecutionDirector {
		/**
		 * Counts post-analysis calls; finished turns true once it reaches 3.
		 */
		int analyzed;

		public DirectorDescriptor getDescriptor() {
			return null;
		}

		public boolean finished() {
			return analyzed == 3;
		}

		public int getNumIterationsHint() {
			return 3;
		}

		public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
			// The number is taken as text at call time, so each result yields its own iteration
			// number: "1" on the first call and "3" on the third.
			final String n = "" + (++analyzed);
			final DataModel dm = new DataModel();
			// One string field named "iteration", matching the single value each record returns.
			dm.fromXMLString("<DataModel><Fields count=\"1\"><Field name=\"iteration\" storage=\"string\"/></Fields></DataModel>");
			return new DirectorExecutionResults(new DirectorExecutionResults.Result[] { new DirectorExecutionResults.Result() {
				{
					// The field belongs to the anonymous Result, so it is set in an instance
					// initializer.
					type = ResultType.DATA;
				}

				public RecordChannel asRecordChannel() {
					return new RecordChannel() {
						public String getName() {
							return "iterations";
						}

						public DataModel getDataModel() {
							return dm;
						}

						public RecordIterator<Record> getRecordIterator() {
							return new RecordIterator<Record>() {
								// The iterator gives exactly one record; next sets done and
								// hasNext then answers false.
								boolean done;

								public boolean hasNext() {
									return !done;
								}

								public Record next() {
									done = true;
									return new Record() {
										public DataVal getField(int pos) {
											return new StringVal(n);
										}

										public int getNumFields() {
											return 1;
										}
									};
								}

								public float getProgress() {
									// Progress is 0 until the record has been taken and 1
									// afterwards.
									return done ? 1 : 0;
								}
							};
						}
					};
				}

				public InputStream asInputStream() {
					return null;
				}

				public ContainerChannel asContainerChannel() {
					return null;
				}

				public void close() {
				}
			} });
		}
	}

	/**
	 * Set by run and read by the tests afterwards.
	 */
	private Path out;
	private Path outDm;
	private final List<LocInfo> results = new ArrayList<LocInfo>();
	private LocException error;

	/** Runs the director as code whose post execution writes to out and outDm. */
	private void run(ExecutionDirector director) {
		out = new Path(tmp.resolve("out/result.csv").toString());
		outDm = new Path(tmp.resolve("out/result.xml").toString());
		// The write receives both destinations as URIs in its parameters.
		OutputDataComponent write = new OutputDataComponent(new StreamComponent.Builder().setId("w").setModuleId("datawrite")
				.setComponentId("datawrite").setParameters(new Parameters(Parameter.makeStringParam("dataDestination", out.asUri()),
						Parameter.makeStringParam("dataModelDestination", outDm.asUri()))).build()) {
			{
				// The output locations are added data file first and data model second, which is
				// the order the engine reports in its results.
				dataModelLocation = new DataModelFileLocInfo(outDm);
				outputLocations.add(new FileLocInfo(out));
				outputLocations.add(dataModelLocation);
			}
		};
		DirectorCode code = new DirectorCode(director).setPostExecution(new LocalExecution(write));
		// Runs synchronously, so results and error are filled in when this call returns.
		ServiceRegistrar.get().getService(AnalyticEngine.class).execute(user, new StartAslExecution.Builder().setCode(code)
				.setContextPath(new Path(tmp.toString())).setLocale(Locale.ENGLISH).setAsync(false).build(), new ExecutionMonitorBase() {
					public void onSuccess(ExecutionResults r) {
						r.forEach(results::add);
					}

					public void onError(LocException cause) {
						error = cause;
					}
				});
	}

	@Test
	void aDirectorRunsItsIterationsUntilFinishedAndItsResultsReachTheWriteDestinations() throws Exception {
		CountingDirector director = new CountingDirector();
		run(director);
		assertNull(error);
		assertEquals(3, director.analyzed);
		// The file holds only "3", so the write received the last post-analysis result and not all
		// three iterations.
		assertEquals("3", new String(Files.readAllBytes(tmp.resolve("out/result.csv")), StandardCharsets.UTF_8).trim());
		assertEquals("iteration", new DataModel() {
			{
				fromXMLString(new String(Files.readAllBytes(tmp.resolve("out/result.xml")), StandardCharsets.UTF_8));
			}
		}.getFields().getField(0).getName());
		assertEquals("[" + out.asString() + ", " + outDm.asString() + "]", results.toString());
	}

	@Test
	void aPlanThatNoRegisteredShellRunsFailsTheExecution() {
		// An empty union plan has nothing any registered shell can run, so the execution fails
		// with ANALYTIC_EXECUTION_FAILED and the write never happens.
		assertThrows(LocException.class, () -> run(new CountingDirector() {
			public ExecutionPlan getExecutionPlan() {
				return new UnionExecutionPlan() {
				};
			}
		}));
		assertEquals(ApplicationCode.ANALYTIC_EXECUTION_FAILED.getCode(), error.getLocMsg().getCode());
		assertFalse(Files.exists(tmp.resolve("out/result.csv")));
	}

	@Test
	void savedIterationResultsComeBackAsDataFilesAndDataModels() throws Exception {
		// Saves results for iteration 0 and one iteration count, writes the state to bytes and
		// reads it into a new instance; both location kinds and their paths come back in order.
		DirectorRunnerState state = new DirectorRunnerState();
		state.putIterationResults(0, new ExecutionResults(java.util.Arrays.<LocInfo>asList(
				new DirFileLocInfo(new Path("/r/data.asbf"), null), new DataModelFileLocInfo(new Path("/r/data.xml")))));
		state.incrementIterationCount();
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		state.write(new java.io.DataOutputStream(bytes));
		DirectorRunnerState read = new DirectorRunnerState();
		read.read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, read.getIterationCount());
		List<String> kinds = new ArrayList<String>();
		read.getIterationResults(0).forEach(l -> kinds.add(l.getClass().getSimpleName() + " " + ((FileLocInfo) l).getPath().asString()));
		assertEquals("[DirFileLocInfo /r/data.asbf, DataModelFileLocInfo /r/data.xml]", kinds.toString());
	}

	@Test
	void parseResultsWithoutADataModelPathAreKeptOrDeletedAsThePostAnalysisSays() throws Exception {
		Files.createDirectories(tmp.resolve("a"));
		Files.createDirectories(tmp.resolve("b"));
		final String a = Files.write(tmp.resolve("a/part.csv"), "1\n".getBytes(StandardCharsets.UTF_8)).toString();
		Files.write(tmp.resolve("b/part.csv"), "2\n".getBytes(StandardCharsets.UTF_8));
		// Both parse results are given without a data model path, the second in folder b.
		DirectorExecutionResults parse = new DirectorExecutionResults(new DirectorExecutionResults.Result[] {
				new DirectorRecordsResult(new FileLocInfo(new Path(a)), null, "c", "csv"),
				new DirectorRecordsResult(new FileLocInfo(new Path(tmp.resolve("b/part.csv").toString())), null, "c", "csv") });
		final DataModel dm = new DataModel();
		DirectorExecutionResults pa = new DirectorExecutionResults(new DirectorExecutionResults.Result[] { new DirectorDataModelResult(dm, null) {
			{
				// Only folder a's file is named by the post-analysis result.
				location = a;
			}
		} });
		List<DirectorExecutionResults.Result> kept = new DirectorResultsHandler(null, new com.qualara.ae.executionshelldef.ExecutionInfo().withUser(user), null)
				.normalizeResults(parse, pa);
		// Only a's result is kept, and its location becomes the path of folder a, which then holds
		// the content "1"; b's file, named by no post-analysis result, is deleted.
		assertEquals(1, kept.size());
		assertEquals(tmp.resolve("a").toString(), kept.get(0).getLocation());
		assertEquals("1", new String(Files.readAllBytes(tmp.resolve("a")), StandardCharsets.UTF_8).trim());
		assertFalse(Files.exists(tmp.resolve("b/part.csv")));
	}
}
