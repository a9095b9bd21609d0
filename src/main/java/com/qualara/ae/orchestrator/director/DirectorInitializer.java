/*
 * Prepares a director before it runs. A ResumableDirector is first restored when the code has a
 * resume function. Its init then receives the parameters and a DirectorContext backed by the
 * InitData, and the director's execution plan is stored in the DirectorCode. InitData is filled
 * only through its Builder. The context reads InitData on each call rather than copying values.
 */
package com.qualara.ae.orchestrator.director;

import com.qualara.ae.aslcodegen.DirectorCode;
import com.qualara.ae.aslcodegen.ExecutionCode;
import com.qualara.ae.executionshelldef.ExecutionInfo;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.DirectorContext;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.ResumableDirector;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;

/**
 * Initializes the director of a director code: a resumed run first restores the director's saved
 * state (saved by the runner under "director"), then the director is given its parameters and
 * context, and its first execution plan becomes the code's plan.
 */
public class DirectorInitializer {

	private static final String RESUME_NAME = "director";

	private DirectorInitializer() {
	}

	public static void initialize(final InitData init) {
		DirectorCode dc = init.getDirectorCode();
		ExecutionDirector director = dc.getDirector();
		ExecutionCode.ResumeFunc resumeFunc = dc.getResumeStateFunction();
		// State is restored only when the director is a ResumableDirector and the code has a
		// resume function; otherwise this step is skipped.
		if (director instanceof ResumableDirector && resumeFunc != null) {
			Path rsp = init.getResumeStatePath();
			// The state name is "director" appended as a last part of the resume path. When the
			// path is null or has no parts, the name is plain "director".
			resumeFunc.apply(rsp != null && rsp.size() > 0 ? rsp.appendPart(RESUME_NAME).asString() : RESUME_NAME,
					(ResumableDirector) director);
		}
		// Restoring comes before init, so init sees the restored state. getExecutionId needs
		// executionInfo to be set, or it throws NullPointerException.
		director.init(init.getParameters(), new DirectorContext() {
			public DataModel getInputDataModel() {
				return init.getDataModel();
			}

			public ContainerChannel getInputContainers() {
				return init.getInputContainers();
			}

			public String getExecutionId() {
				return init.getExecutionInfo().getExecutionId();
			}

			public MessageListener getMessageListener() {
				return init.getListener();
			}
		});
		// The plan is read only after init, because init is where the director receives its
		// parameters and context.
		dc.setExecutionPlan(director.getExecutionPlan());
	}

	/**
	 * What a director is initialized with.
	 */
	public static class InitData {
		private DataModel dataModel;
		private ContainerChannel inputContainers;
		private Parameters parameters;
		private ExecutionInfo executionInfo;
		private DirectorCode directorCode;
		private ExecutionTracker tracker;
		private MessageListener listener;
		private Path resumeStatePath;

		/**
		 * The constructor is private, so an InitData can only be created through its Builder.
		 */
		private InitData() {
		}

		public DataModel getDataModel() {
			return dataModel;
		}

		public ContainerChannel getInputContainers() {
			return inputContainers;
		}

		public Parameters getParameters() {
			return parameters;
		}

		public ExecutionInfo getExecutionInfo() {
			return executionInfo;
		}

		public DirectorCode getDirectorCode() {
			return directorCode;
		}

		public ExecutionTracker getTracker() {
			return tracker;
		}

		public MessageListener getListener() {
			return listener;
		}

		public Path getResumeStatePath() {
			return resumeStatePath;
		}

		/**
		 * A Builder fills one InitData instance, and build returns that same instance. Setters
		 * called after build still change it, and fields never set stay null.
		 */
		public static class Builder {
			private final InitData data = new InitData();

			public Builder setDataModel(DataModel dataModel) {
				data.dataModel = dataModel;
				return this;
			}

			public Builder setInputContainers(ContainerChannel inputContainers) {
				data.inputContainers = inputContainers;
				return this;
			}

			public Builder setParameters(Parameters parameters) {
				data.parameters = parameters;
				return this;
			}

			public Builder setExecutionInfo(ExecutionInfo executionInfo) {
				data.executionInfo = executionInfo;
				return this;
			}

			public Builder setDirectorCode(DirectorCode directorCode) {
				data.directorCode = directorCode;
				return this;
			}

			public Builder setTracker(ExecutionTracker tracker) {
				data.tracker = tracker;
				return this;
			}

			public Builder setListener(MessageListener listener) {
				data.listener = listener;
				return this;
			}

			public Builder setResumeStatePath(Path resumeStatePath) {
				data.resumeStatePath = resumeStatePath;
				return this;
			}

			public InitData build() {
				return data;
			}
		}
	}
}
