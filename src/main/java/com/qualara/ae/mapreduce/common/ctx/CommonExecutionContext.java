package com.qualara.ae.mapreduce.common.ctx;

import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * The execution context of a stream run inside a map or reduce task: the task fills the fields
 * (usually in an instance initializer) and the properties handed to the components.
 */
public class CommonExecutionContext extends ExecutionContext {

	protected Path contextPath;

	protected int contextSeed;

	protected String executionId;

	protected ExecutionListener executionListener;

	protected ContextProperties props = new ContextProperties();

	@Override
	public String getExecutionId() {
		return executionId;
	}

	/** A relative path resolves against the context path. */
	@Override
	public String resolvePath(String path) {
		return OrchestratorUtils.resolvePath(contextPath, path);
	}

	@Override
	public int getContextSeed() {
		return contextSeed;
	}

	/** The task's properties, with the ASL function holder when one is registered. */
	@Override
	public ContextProperties getProperties() {
		ContextProperties p = new ContextProperties();
		FunctionHolder funcHolder = ServiceRegistrar.get().getServiceOrNull(FunctionHolder.class);
		if (funcHolder != null)
			p.put(FunctionHolder.class.getName(), funcHolder);
		p.putAll(props);
		return p;
	}

	@Override
	public ExecutionListener getExecutionListener() {
		return executionListener;
	}
}
