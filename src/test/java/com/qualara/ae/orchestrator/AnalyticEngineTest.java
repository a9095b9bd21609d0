/*
 * Runs ASL programs through the analytic engine of a started server and checks their results,
 * history, cancellation, refusal and resume state, using a Monitor that records the engine's
 * callbacks. Each test gets a fresh server over a temporary root, with a single orchestrator
 * thread and resume enabled. Other tests build Code by hand and check the node kinds
 * ExecutionPlanEngine produces for push-back and local execution members, and that a push-back
 * node whose environment has no runner is refused.
 */
package com.qualara.ae.orchestrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.commands.impl.PushBackCommand;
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

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.asl.exception.CompilerException;
import com.qualara.ae.aslcodegen.AEWithPushBackCode;
import com.qualara.ae.aslcodegen.ComponentCode;
import com.qualara.ae.aslcodegen.LocalExecution;
import com.qualara.ae.aslcodegen.OutputDataComponent;
import com.qualara.ae.aslcodegen.PushBackCode;
import com.qualara.ae.combparser.CombParserMessages;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.orchestrator.engine.CancelType;
import com.qualara.ae.orchestrator.executionplan.ExecutionPlanEngine;
import com.qualara.ae.orchestrator.executionplan.PushBackNode;
import com.qualara.ae.orchestrator.executionplan.RuntimePlan;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.ae.orchestrator.pool.AnalyticThreadPool;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.pushback.PushBackGenerator;
import com.qualara.utilities.io.IOUtils;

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
	/**
	 * Only this user holds EXECUTE; the refusal test uses a guest created without permissions.
	 */
	private final User user = new User(new Consumer("c1"), "u1").withPermissions(Permissions.of(PermissionsDef.EXECUTE));

	@BeforeEach
	void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "servicedefs,afcomponentloader,pathservice,localfilesystem,notification,"
				+ "fshistorystore,defaultenvselector,orchestrator,aslfunctionsprovider,iodata,asbfparser,"
				+ "delimitedparser,binreadwriteinjector,asbfwriter,csvwriter");
		settings.setProperty("root.folder.path", tmp.resolve("root").toString());
		settings.setProperty("ae.temp.path", tmp.resolve("as-temp").toString());
		// One pool thread lets the cancel test block the only thread and keep a second run waiting
		// in the queue.
		settings.setProperty("orchestrator.thread.pool", "1");
		// Resume must be enabled for the resume test to find state under the root's .resume
		// folder.
		settings.setProperty("enable.resume", "true");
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
		String id;
		boolean canceled;
		/**
		 * Counted down once on release, so async tests can wait for a run to end before reading
		 * status and history.
		 */
		final java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);

		@Override
		public void onInit(com.qualara.ae.executionshelldef.ExecutionInfo info) {
			// The cancel test reads id right after an async execute returns, so it relies on
			// onInit having run before execute returns.
			id = info.getExecutionId();
		}

		@Override
		public void onCancel() {
			canceled = true;
		}

		@Override
		public void onRelease() {
			released.countDown();
		}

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

	/**
	 * Synchronous by default so assertions can follow execute directly; async tests override it
	 * with setAsync(true).
	 */
	private StartAslExecution.Builder asl(String program) {
		return new StartAslExecution.Builder().setAsl(program).setContextPath(new Path(tmp.toString()))
				.setLocale(Locale.ENGLISH).setHistoryEligible(true).setAsync(false);
	}

	/**
	 * Writes a semicolon-delimited input with a header row and returns a program that reads it and
	 * writes out/result.csv in the given format; an unknown format such as "nowriter" makes the
	 * run fail.
	 */
	private String copyProgram(String format) throws Exception {
		Files.write(tmp.resolve("in.txt"), "name;age\nann;31\nbob;42\n".getBytes(StandardCharsets.UTF_8));
		return "read({\"location\": \"" + tmp.resolve("in.txt") + "\", \"parser\": \"csv\", \"delimiter\": \";\", "
				+ "\"hasHeader\": \"true\"}) -> write({\"location\": \"" + tmp.resolve("out/result.csv") + "\", \"hasHeader\": \"true\", "
				+ "\"format\": \"" + format + "\"})";
	}

	@Test
	void runsAnAslProgramThatReadsADelimitedFileAndWritesCsv() throws Exception {
		Monitor m = new Monitor();
		engine.execute(user, asl(copyProgram("csv")).build(), m);
		assertEquals(null, m.error);
		// The semicolons come out as commas with the header kept, and carriage returns are
		// stripped so the writer's line ending does not matter.
		assertEquals("name,age\nann,31\nbob,42\n",
				new String(Files.readAllBytes(tmp.resolve("out/result.csv")), StandardCharsets.UTF_8).replace("\r", ""));
		assertEquals(tmp.resolve("out/result.csv").toString(), m.results.get(0).toString());
		assertNotNull(m.dataModel);
		// Field index 1 is "age", taken from the input's header row name;age.
		assertEquals("age", m.dataModel.getFields().getField(1).getName());
	}

	@Test
	void asyncRunsCompleteIntoTheHistoryAndAQueuedRunIsCanceled() throws Exception {
		Monitor done = new Monitor();
		String program = copyProgram("csv");
		engine.execute(user, asl(program).setAsync(true).build(), done);
		// Waits up to 20 seconds for onRelease before checking that the run is no longer in
		// progress.
		done.released.await(20, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(false, engine.getExecutionStatus(done.id, user).inProgress());
		// The history entry stored with extension ".asl" holds the exact program text.
		assertEquals(program, IOUtils.stringify(ServiceRegistrar.get().getService(HistoryStore.class).getHistoryEntry(user, done.id, ".asl")));
		assertTrue(engine.getExecutions(user).iterator().next().equals(done.id));

		// the single pool thread is held, so the next run waits in the queue while it is canceled
		java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
		AnalyticThreadPool.get().submit((Runnable) () -> { try { hold.await(); } catch (InterruptedException e) { } });
		Monitor queued = new Monitor();
		engine.execute(user, asl(program).setAsync(true).build(), queued);
		// The queued run has not started, yet cancellation is accepted; freeing the held thread
		// then lets it end and release.
		assertTrue(engine.cancelExecution(user, queued.id, CancelType.USER));
		hold.countDown();
		queued.released.await(20, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(queued.canceled);
		assertTrue(engine.getExecutionStatus(queued.id, user).getHistory().isCanceled());
		// Cancelling an id the engine does not know returns false instead of throwing.
		assertEquals(false, engine.cancelExecution(user, "unknown", CancelType.USER));
	}

	@Test
	void aSyntaxErrorEndsInOnErrorAndAUserWithoutExecuteIsRefused() throws Exception {
		Monitor m = new Monitor();
		// The unterminated call fails compilation: execute throws, and onError also receives the
		// parser's EXPECTED message.
		assertThrows(CompilerException.class, () -> engine.execute(user, asl("read(").build(), m));
		assertEquals(CombParserMessages.EXPECTED.getCode(), m.error.getLocMsg().getCode());
		User guest = new User(new Consumer("c1"), "guest");
		// The guest has no EXECUTE permission, so the run is refused before anything is written to
		// the output file.
		assertThrows(RuntimeException.class, () -> engine.execute(guest, asl(copyProgram("csv")).build(), new Monitor()));
		assertFalse(Files.exists(tmp.resolve("out/result.csv")));
	}

	@Test
	void resumeStateIsKeptForAFailedRunAndRemovedWhenARunEnds() throws Exception {
		// Resume state is kept per consumer and user, as root/c1/.resume/u1/<execution id>.
		java.nio.file.Path resume = tmp.resolve("root/c1/.resume/u1");
		Monitor failed = new Monitor();
		// The failing run leaves its program saved as .asl in its resume folder.
		assertThrows(LocException.class, () -> engine.execute(user, asl(copyProgram("nowriter")).build(), failed));
		assertTrue(Files.exists(resume.resolve(failed.id).resolve(".asl")));
		Monitor ok = new Monitor();
		engine.execute(user, asl(copyProgram("csv")).build(), ok);
		assertEquals(null, ok.error);
		// A run that ends well leaves no resume folder for its id.
		assertFalse(Files.exists(resume.resolve(ok.id)));
	}

	/** A push-back step that any step may follow. */
	static class Step implements PushBackGenerator {
		public PushBackGenerator validate(PushBackGenerator prev) {
			// Returning itself accepts any predecessor, so steps can be chained in any order.
			return this;
		}

		public String getEnvironmentName() {
			// No runner is set up for the "db" environment among the started modules, which the
			// refusal test depends on.
			return "db";
		}

		public String getName() {
			return "step";
		}

		public com.qualara.pushback.code.PushBack generate(com.qualara.pushback.code.PushBack previous) {
			// Passes the previous push-back through unchanged.
			return previous;
		}

		public com.qualara.datamodel.DataModel getOutDataModel() {
			return null;
		}

		public PushBackGenerator assimilate(PushBackGenerator other) {
			return null;
		}
	}

	/**
	 * Pairs a stream component with push-back code so the planner can treat it as a push-back
	 * step.
	 */
	private static AEWithPushBackCode pushable(String name) {
		return new AEWithPushBackCode(new ComponentCode(new StreamComponent.Builder().setModuleId(name).setComponentId(name).build()),
				new PushBackCode(new Step()));
	}

	@Test
	void aReadThatCanBePushedBackIsPlannedAsAPushBackNodeThenAnExecutionNode() {
		OutputDataComponent write = new OutputDataComponent(new StreamComponent.Builder().setModuleId("datawrite").setComponentId("datawrite").build());
		write.getOutputLocations().add(new FileLocInfo(new Path("/out.csv")));
		Code code = new Code();
		code.getMembers().add(pushable("dataread"));
		code.getMembers().add(pushable("filter"));
		code.getMembers().add(new LocalExecution(write));
		// The identity path function leaves paths as given; the two push-back members come before
		// a local write.
		RuntimePlan plan = new ExecutionPlanEngine(new ExecutionInfo()).setPathFunc(p -> p).run(code);
		List<String> nodes = new ArrayList<String>();
		plan.forEach(n -> nodes.add(n.getClass().getSimpleName()));
		assertEquals("[PushBackNode, ExecutionNode]", nodes.toString());
		// Both push-back steps are merged into the single leading PushBackNode.
		assertEquals(2, ((PushBackNode) plan.iterator().next()).getPushbacks().size());
	}

	@Test
	void codeAfterAnExecutionEndingWithAWriteIsPlannedOnce() {
		Code code = new Code();
		code.getMembers().add(new LocalExecution(new OutputDataComponent(new StreamComponent.Builder().setModuleId("datawrite")
				.setComponentId("datawrite").build())));
		code.getMembers().add(new LocalExecution(new ComponentCode(new StreamComponent.Builder().setModuleId("a").setComponentId("a").build()),
				new ComponentCode(new StreamComponent.Builder().setModuleId("b").setComponentId("b").build())));
		List<String> nodes = new ArrayList<String>();
		new ExecutionPlanEngine(new ExecutionInfo()).setPathFunc(p -> p).run(code).forEach(n -> nodes.add(n.getClass().getSimpleName()));
		assertEquals("[ExecutionNode, ExecutionNode]", nodes.toString());
	}

	@Test
	void anExecutionAfterAPushBackNodeIsPlannedOnce() {
		Code code = new Code();
		code.getMembers().add(pushable("dataread"));
		// A bare push-back code between the two push-back steps still yields a single PushBackNode
		// before the execution.
		code.getMembers().add(new PushBackCode(new Step()));
		code.getMembers().add(pushable("filter"));
		code.getMembers().add(new LocalExecution(new OutputDataComponent(new StreamComponent.Builder().setModuleId("datawrite")
				.setComponentId("datawrite").build())));
		List<String> nodes = new ArrayList<String>();
		new ExecutionPlanEngine(new ExecutionInfo()).setPathFunc(p -> p).run(code).forEach(n -> nodes.add(n.getClass().getSimpleName()));
		assertEquals("[PushBackNode, ExecutionNode]", nodes.toString());
	}

	@Test
	void aPushBackNodeWithoutARunnerForItsEnvironmentIsRefused() {
		Monitor m = new Monitor();
		// The "db" environment of Step has no runner, so execute throws
		// ANALYTIC_NO_EXECUTION_ENVIRONMENT_SETUP.
		LocException e = assertThrows(LocException.class, () -> engine.execute(user, new PushBackCommand(new PushBackNode(new Step()), 1), m));
		assertEquals(ApplicationCode.ANALYTIC_NO_EXECUTION_ENVIRONMENT_SETUP.getCode(), e.getLocMsg().getCode());
		// The same exception object is passed to onError as is thrown.
		assertEquals(e, m.error);
	}
}
