package com.qualara.pushback;

import com.qualara.ae.asl.compiler.terms.codegen.Code;
import com.qualara.ae.security.User;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.path.Path;

import java.io.InputStream;

/**
 * Runs a chain of push-back steps in the environment that holds the data.
 */
public interface PushBackRunner {

	void init(RunnerContext context);

	PushBackResult execute(Iterable<PushBackGenerator> generators, PushBackProgress progress);

	void cancel();

	interface RunnerContext {

		User getUser();

		Path getContextPath();

		String getExecutionId();

		DataModel getInputDataModel();

		int getContextSeed();

		DataModelMerge getDataModelMerge();

		void addHistoryEntry(String name, InputStream content);

		/** Runs plan code (e.g. a local execution) within this execution. */
		CodeExecutor getExecutor();
		/** True when the result is read by a further step rather than being the run's output. */
		boolean isIntermediate();
	}

	interface CodeExecutor {
		/** Runs the code to its end; a failure is thrown. */
		void execute(Code code);
	}
}
