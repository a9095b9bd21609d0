package com.qualara.ae.orchestrator.commands.impl;

import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.utilities.path.Path;

/**
 * The context of a stream a push-back runner runs itself (e.g. the write of the rows it fetched):
 * the push-back's execution, its seed, and relative paths resolved in the context folder when one
 * is given.
 */
public class PushbackExecutionContext extends ExecutionContext {

	private final String executionId;
	private final Path contextPath;
	private final int contextSeed;

	public PushbackExecutionContext(String executionId, Path contextPath, int contextSeed) {
		this.executionId = executionId;
		this.contextPath = contextPath;
		this.contextSeed = contextSeed;
	}

	@Override
	public String getExecutionId() {
		return executionId;
	}

	@Override
	public String resolvePath(String path) {
		return OrchestratorUtils.resolvePath(contextPath, path);
	}

	@Override
	public int getContextSeed() {
		return contextSeed;
	}
}
