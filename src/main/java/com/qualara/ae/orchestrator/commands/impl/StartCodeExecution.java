/*
 * Runs a compiled execution through a chosen execution shell. prepare() sets the ASL parameters
 * for the current thread, picks a shell, and initializes that shell's runner with a context. The
 * context holds two stream runners, one synchronous and one asynchronous, which resubmit nested
 * ASL or code to the AnalyticEngine as child executions. run() calls prepare() and then
 * runShell(), which reports a temp path, executes the runner, and rewrites relative file results
 * against the context path before reporting completion. Builder fills a scratch instance and
 * copies it through the copy constructor, which also derives readCode.
 */
package com.qualara.ae.orchestrator.commands.impl;

import com.qualara.ae.asl.compiler.AslParams;
import com.qualara.ae.asl.compiler.AslParamsScope;
import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.aslcodegen.InputDataComponent;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.executionshelldef.ContinuousExecutionAware;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionMonitor;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.executionshelldef.ExecutionShell;
import com.qualara.ae.executionshelldef.ExecutionShellRegistrar;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.executionshelldef.RecordListenerAware;
import com.qualara.ae.executionshelldef.ShellContext;
import com.qualara.ae.executionshelldef.ShellRunner;
import com.qualara.ae.executionshelldef.StreamRunner;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.ae.orchestrator.commands.StartAslExecution;
import com.qualara.ae.orchestrator.commands.def.CommandBase;
import com.qualara.ae.orchestrator.commands.def.ExecutionAwareCommand;
import com.qualara.ae.orchestrator.commands.def.WithPreferredShell;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.engine.ExecutionShellSelector;
import com.qualara.ae.orchestrator.engine.ExecutionTrackerBase;
import com.qualara.ae.orchestrator.engine.definitions.RealtimeState;
import com.qualara.ae.orchestrator.engine.realtime.RealtimeRecordIterator;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionShell;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.RecordChannelLocInfo;
import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class StartCodeExecution extends CommandBase implements WithPreferredShell, ExecutionAwareCommand {
	protected final static Logger log = Logger.getLogger(StartCodeExecution.class);

	/**
	 * Must be non-null before prepare(), which otherwise throws. It can be replaced by the code
	 * the shell selector returns.
	 */
	protected ExecutionCode executionData;
	protected AslRuntime aslRuntime;
	protected int contextSeed = 0;
	protected RecordListener recordListener;
	protected ExecutionShell preferredExecutionShell;
	/**
	 * Assigned only in prepareEnv, so it stays null until prepare() has run; cancel() checks for
	 * that.
	 */
	protected ShellRunner shellRunner;

	protected DataModel inputDataModel;
	protected ExecutionInfo executionInfo;
	/**
	 * Volatile because cancel() may run on another thread while runShell and onSuccess read the
	 * flag.
	 */
	protected volatile boolean canceled;

	/**
	 * Submits nested work as a child of this execution, using the same user, this execution id as
	 * parent, and no history entry. The async field decides whether the engine runs the child
	 * asynchronously.
	 */
	static class InnerStreamRunner implements StreamRunner {
		boolean async;
		Path contextPath;
		Locale locale;
		ExecutionInfo executionInfo;
		AslRuntime aslRuntime;
		String projectName;
		InputDataComponent readCode;

		@Override
		public void run(String asl, ExecutionMonitor monitor) {
			// The ASL-source variant does not pass aslRuntime to the child command; the Code
			// variant below does.
			StartAslExecution command = new StartAslExecution.Builder().setAsl(asl).setContextPath(contextPath).setProjectName(projectName).setLocale(locale).setHistoryEligible(false).setParentExecutionId(executionInfo.getExecutionId()).setReadCode(readCode).setAsync(async).build();
			AnalyticEngine engine = (AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class);
			engine.execute(executionInfo.getUser(), command, monitor);
		}

		@Override
		public void run(Code code, ExecutionMonitor monitor, ExecutionContext context) {
			StartAslExecution command = new StartAslExecution.Builder().setCode(code).setAslRuntime(aslRuntime).setContextPath(contextPath).setProjectName(projectName).setLocale(locale).setHistoryEligible(false).setParentExecutionId(executionInfo.getExecutionId()).setAsync(async).setReadCode(readCode).build();

			AnalyticEngine engine = (AnalyticEngine) ServiceRegistrar.get().getService(AnalyticEngine.class);
			engine.execute(executionInfo.getUser(), command, monitor);
		}
	}

	/**
	 * Holds the first InputDataComponent among the execution's members, or null if there is none.
	 * Only the copy constructor sets it, and it is handed to both stream runners.
	 */
	private InputDataComponent readCode;
	/**
	 * Used only by Builder as a scratch instance that build() copies.
	 */
	private StartCodeExecution() {

	}

	/**
	 * readCode is recomputed from the source's executionData instead of being copied. canceled is
	 * not copied, so a new command starts uncanceled.
	 */
	public StartCodeExecution(StartCodeExecution s) {
		super(s);
		if (s != null) {
			executionData = s.executionData;
			// remember the first input data component of the execution, if any
			if (executionData != null) {
				for (Code code : executionData.getMembers()) {
					if (code instanceof InputDataComponent) {
						readCode = (InputDataComponent) code;
						break;
					}
				}
			}
			aslRuntime = s.aslRuntime;
			contextSeed = s.contextSeed;
			recordListener = s.recordListener;
			preferredExecutionShell = s.preferredExecutionShell;
			shellRunner = s.shellRunner;
			inputDataModel = s.inputDataModel;
			executionInfo = s.executionInfo;
		}
	}

	/**
	 * Realtime inputs always get a new LocalExecutionShell, which bypasses the preferred shell and
	 * the registry. Otherwise the preferred shell wins, and only without one is the selector
	 * consulted.
	 */
	private ExecutionShell chooseExecutionEnvironment() {

		if (isRealtimeExecution())
			return new LocalExecutionShell();

		final ExecutionShellRegistrar envReg = (ExecutionShellRegistrar) ServiceRegistrar.get().getService(ExecutionShellRegistrar.class);
		ExecutionShellSelector selector = (ExecutionShellSelector) ServiceRegistrar.get().getService(ExecutionShellSelector.class);
		// Both services must be registered even when a preferred shell is set, because this check
		// runs first.
		if (selector == null || envReg == null)
			throw new LocException(ApplicationCode.ANALYTIC_NO_EXECUTION_ENVIRONMENT_SETUP);
		else {
			ExecutionShell preferred = getPreferredExecutionEnv();
			if (preferred != null)
				return preferred;
			else {
				// The selector sees live views of this command's fields, so getInputLocations
				// reads executionData at call time.
				ExecutionShellSelector.Selection env = selector.selectEnvironment(new ExecutionShellSelector.SelectorData() {

					@Override
					public ExecutionCode getExecution() {
						return executionData;
					}

					@Override
					public ExecutionShellRegistrar getShellRegistrar() {
						return envReg;
					}

					@Override
					public Collection<LocInfo> getInputLocations() {
						return executionData.getInputLocations();
					}

					@Override
					public ExecutionInfo getExecutionInfo() {
						return executionInfo;
					}
				});

				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Using " + env.getClass().getName() + " execution environment");

				// The selection can carry rewritten code. It is stored so that prepareEnv and
				// later isRealtimeExecution calls use that code.
				executionData = env.getCode();
				return env.getShell();
			}
		}
	}

	@Override
	public void prepare() {
		// context and project.name are set only when contextPath is non-null; projectName may
		// still be null.
		final AslParams params = new AslParams();
		if (contextPath != null) {
			params.set("context", contextPath.asUri());
			params.set("project.name", projectName);
		}

		// Shell choice and runner initialization run inside this scope, so any code reading
		// AslParamsScope during them sees these parameters.
		AslParamsScope.get().doWith(params, new ThreadScope.Scope<Void>() {
			@Override
			public Void apply() {
				if (executionData != null) {
					ExecutionShell env = chooseExecutionEnvironment();
					prepareEnv(env);
				} else
					throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_DATA_INVALID);
				return null;
			}
		});

	}

	private void prepareEnv(ExecutionShell env) {
		// The order matters: the runner is obtained, its context is built, init is called, and
		// only then are the optional listener and continuous flags applied.
		shellRunner = env.getRunner();

		ShellContextImpl shellCtx = new ShellContextImpl();
		shellCtx.executionCode = executionData;
		shellCtx.executionInfo = executionInfo;
		shellCtx.locale = locale;
		shellCtx.inputDataModel = inputDataModel;
		shellCtx.contextSeed = contextSeed;
		shellCtx.aslRuntime = aslRuntime;
		shellCtx.executionConfig = new LocalExecutionConfig();

		// Two runners are built that differ only in async; the shell picks between them through
		// getStreamRunner and getAsyncStreamRunner.
		final InnerStreamRunner r = new InnerStreamRunner();
		r.async = false;
		r.locale = locale;
		r.executionInfo = executionInfo;
		r.aslRuntime = aslRuntime;
		r.contextPath = contextPath;
		r.projectName = projectName;
		r.readCode = readCode;
		shellCtx.streamRunner = r;

		final InnerStreamRunner ar = new InnerStreamRunner();
		ar.async = true;
		ar.locale = locale;
		ar.executionInfo = executionInfo;
		ar.aslRuntime = aslRuntime;
		ar.contextPath = contextPath;
		ar.projectName = projectName;
		ar.readCode = readCode;
		shellCtx.asyncStreamRunner = ar;

		shellRunner.init(shellCtx);

		// Both capabilities are optional, and runners that implement neither interface get no
		// listener or continuous flag.
		if (shellRunner instanceof RecordListenerAware)
			((RecordListenerAware) shellRunner).setRecordListener(recordListener);
		if (shellRunner instanceof ContinuousExecutionAware)
			((ContinuousExecutionAware) shellRunner).setContinuousExecution(isRealtimeExecution());
	}

	@Override
	public boolean isRealtimeExecution() {
		for (LocInfo l : executionData.getInputLocations())
			if (l instanceof RecordChannelLocInfo)
				if (((RecordChannelLocInfo) l).getRecordChannel().getRecordIterator() instanceof RealtimeRecordIterator)
					return true;
		return false;
	}

	/**
	 * prepare() must precede runShell(), because runShell() uses the shellRunner that prepare()
	 * assigns.
	 */
	public void run(ExecutionTracker tracker) {
		prepare();
		runShell(tracker);
	}

	protected void runShell(final ExecutionTracker tracker) {

		// The temp path is reported even if the command was canceled before this point.
		tracker.notifyTempPath(OrchestratorUtils.makeFullTempLocation(contextPath, executionInfo.getExecutionId()).asString());

		// A command canceled before this check never starts its runner.
		if (!canceled) {

			shellRunner.execute(new ExecutionTrackerBase(new ExecutionMonitorBase(tracker) {
				@Override
				public void onSuccess(ExecutionResults results) {
					if (!canceled) {
						// Result order is kept. For example, with contextPath "/proj", a relative
						// FileLocInfo path "out/a.csv" becomes a copy at "/proj" joined with
						// "out/a.csv", while absolute paths and non-file locations pass through
						// unchanged.
						List<LocInfo> norm = new ArrayList<LocInfo>();
						for (LocInfo r : results) {
							if (r instanceof FileLocInfo) {
								FileLocInfo fl = (FileLocInfo) r;
								Path p = fl.getPath();
								if (!p.isAbsolute()) {
									norm.add(fl.copy().withPath(contextPath.concat(p)));
								} else
									norm.add(r);
							} else

								norm.add(r);
						}
						// A cancel arriving between start and success suppresses this completion
						// notice.
						tracker.notifyCompleted(new ExecutionResults(norm));
					}
				}
			}) {
				// The tracker must be an ExecutionTrackerBase when state is attached, or this cast
				// throws ClassCastException.
				@Override
				public void attachState(RealtimeState state) {
					((ExecutionTrackerBase) tracker).attachState(state);
				}
			});
		}
	}

	public void setExecutionInfo(ExecutionInfo executionInfo) {
		this.executionInfo = executionInfo;
	}

	public ExecutionInfo getExecutionInfo() {
		return executionInfo;
	}

	public ExecutionShell getPreferredExecutionEnv() {
		return preferredExecutionShell;
	}

	@Override
	public void cancel() {
		// The flag is set before the runner is canceled, so a success callback that arrives late
		// is still suppressed.
		canceled = true;
		if (shellRunner != null)
			shellRunner.cancel();
	}

	/**
	 * A plain holder that prepareEnv fills field by field and hands to shellRunner.init.
	 */
	private static class ShellContextImpl implements ShellContext {
		ExecutionInfo executionInfo;
		ExecutionCode executionCode;
		DataModel inputDataModel;
		Locale locale;
		int contextSeed;
		ExecutionConfig executionConfig;
		StreamRunner streamRunner;
		StreamRunner asyncStreamRunner;
		AslRuntime aslRuntime;

		@Override
		public AslRuntime getAslRuntime() {
			return aslRuntime;
		}

		@Override
		public ExecutionInfo getExecutionInfo() {
			return executionInfo;
		}

		@Override
		public ExecutionCode getExecution() {
			return executionCode;
		}

		@Override
		public DataModel getInputDataModel() {
			return inputDataModel;
		}

		@Override
		public Locale getLocale() {
			return locale;
		}

		@Override
		public int getContextSeed() {
			return contextSeed;
		}

		@Override
		public ExecutionConfig getAFExecutionConfig() {
			return executionConfig;
		}

		@Override
		public StreamRunner getStreamRunner() {
			return streamRunner;
		}

		@Override
		public StreamRunner getAsyncStreamRunner() {
			return asyncStreamRunner;
		}
	}

	public static class Builder {
		/**
		 * Every setter writes into this one instance. Each build() makes a separate copy, so
		 * setters called after build() change only later builds.
		 */
		private StartCodeExecution f = new StartCodeExecution();

		public Builder setContextPath(Path contextPath) {
			f.contextPath = contextPath;
			return this;
		}

		public Builder setProjectName(String projectName) {
			f.projectName = projectName;
			return this;
		}

		public Builder setLocale(Locale locale) {
			f.locale = locale;
			return this;
		}

		public Builder setDescription(String description) {
			f.description = description;
			return this;
		}

		public Builder setParentExecutionId(String parentExecutionId) {
			f.parentExecutionId = parentExecutionId;
			return this;
		}

		public Builder setHistoryEligible(boolean historyEligible) {
			f.historyEligible = historyEligible;
			return this;
		}

		public Builder setAsync(boolean async) {
			f.async = async;
			return this;
		}

		public Builder setExecutionData(ExecutionCode executionData) {
			f.executionData = executionData;
			// Also takes the input data model from the code, so a setDataModel call made earlier
			// is overwritten and one made later wins. The argument must be non-null.
			f.inputDataModel = f.executionData.getInputDataModel();
			return this;
		}

		public Builder setDataModel(DataModel dataModel) {
			f.inputDataModel = dataModel;
			return this;
		}

		public Builder setAslRuntime(AslRuntime aslRuntime) {
			f.aslRuntime = aslRuntime;
			return this;
		}

		public Builder setContextSeed(int contextSeed) {
			f.contextSeed = contextSeed;
			return this;
		}

		public Builder setRecordListener(RecordListener recordListener) {
			f.recordListener = recordListener;
			return this;
		}

		public Builder setPreferredExecutionShell(ExecutionShell preferredExecutionShell) {
			f.preferredExecutionShell = preferredExecutionShell;
			return this;
		}

		public Builder preventCoreFailureLogging() {
			f.preventCoreFailureLogging = true;
			return this;
		}

		public StartCodeExecution build() {
			// Going through the copy constructor is what derives readCode from the execution data.
			return new StartCodeExecution(f);
		}
	}

}
