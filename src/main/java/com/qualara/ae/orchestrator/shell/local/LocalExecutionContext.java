/*
 * Execution context handed to the analytic framework for a local run, answering each query from
 * the LocalShellRunner it wraps. Paths, seed and execution id come from the runner's setting.
 * getProperties builds a fresh property set from registered services, the run's user and
 * configuration values. getExecutionListener picks the listener variant by whether the runner has
 * a record listener.
 */
package com.qualara.ae.orchestrator.shell.local;

import com.qualara.ae.asl.compiler.AslRuntime;
import com.qualara.ae.asl.compiler.FunctionHolder;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.User;
import com.qualara.analyticframework.api.ContextProperties;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.services.ServiceRegistrar;

/**
 * Local AF execution context
 */
public class LocalExecutionContext extends ExecutionContext {
	
	/**
	 * Each configuration key doubles as the property name under which its value is passed on.
	 */
	private static final String COMPONENT_FRAMEWORK_MAX_CACHE = "component.framework.max.cache";
	private static final String COMPONENT_FRAMEWORK_MAX_THREADS = "component.framework.max.threads";
	private static final String COMPONENT_FRAMEWORK_TEMP_PATH = "component.framework.temp.path";
	private static final String COMPONENT_FRAMEWORK_BIN_PATH = "component.framework.bin.path";

	private static final String AF_IO_CACHE_SIZE = "af.io.cache.size";
	private static final String USER_NAME = "ae.user.name";
	private static final String CONSUMER = "ae.consumer";
	
	/**
	 * Package-private so the listeners can read the runner's setting, tracker and execution
	 * through the context.
	 */
	LocalShellRunner localEnv;

	public LocalExecutionContext(LocalShellRunner localEnv) {
		this.localEnv = localEnv;
	}

	@Override
	public String resolvePath(String path) {
		// Paths are resolved against the execution's context path.
		return OrchestratorUtils.resolvePath(localEnv.setting.getExecutionInfo().getContextPath(), path);
	}

	@Override
	public int getContextSeed() {
		return localEnv.setting.getContextSeed();
	}

	@Override
	public String getExecutionId() {
		return localEnv.setting.getExecutionInfo().getExecutionId();
	}

	@Override
	public ContextProperties getProperties() {
		// A new object is built on each call, so changes made by a caller do not carry into later
		// calls.
		ContextProperties props = new ContextProperties();

		FunctionHolder funcHolder = (FunctionHolder) ServiceRegistrar.get().getService(FunctionHolder.class);
		// The function holder and the ASL runtime are added only when present.
		if (funcHolder != null)
			props.put(FunctionHolder.class.getName(), funcHolder);

		AslRuntime aslRuntime = localEnv.setting.getAslRuntime();
		if (aslRuntime != null)
			props.put(AslRuntime.class.getName(), aslRuntime);

		User user = localEnv.setting.getExecutionInfo().getUser();
		// The FileSystemProvider service result is used directly, so that service has to be
		// registered; only the per-user provider it creates is checked for null.
		FileSystemProvider fs = ((FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class)).createWithUser(user);
		if (fs != null)
			props.put(FileSystemProvider.class.getName(), fs);

		// The user and its consumer have to be non-null here.
		props.put(USER_NAME, user.getName());
		props.put(CONSUMER, user.getConsumer().getName());
		props.put(COMPONENT_FRAMEWORK_BIN_PATH, Config.getString(COMPONENT_FRAMEWORK_BIN_PATH));
		props.put(COMPONENT_FRAMEWORK_TEMP_PATH, Config.getString(COMPONENT_FRAMEWORK_TEMP_PATH));
		
		// The limits are stored as integers, while the two paths above are stored as strings.
		props.put(COMPONENT_FRAMEWORK_MAX_THREADS, Config.getInt(COMPONENT_FRAMEWORK_MAX_THREADS));
		props.put(COMPONENT_FRAMEWORK_MAX_CACHE, Config.getInt(COMPONENT_FRAMEWORK_MAX_CACHE));
		props.put(AF_IO_CACHE_SIZE, Config.getInt(AF_IO_CACHE_SIZE));
		
		return props;
	}

	@Override
	public ExecutionListener getExecutionListener() {
		// With a record listener set on the runner, the subclass that forwards records is used;
		// otherwise the plain listener is used.
		return localEnv.recordListener != null ? new LocalExecutionListenerWithRecords(localEnv, this) : new LocalExecutionListener(localEnv, this);
	}
	
	@Override
	public boolean isNoDataMode() {
		// A run whose description is exactly "InternalDataModelBuilder" also counts as no-data,
		// which makes LocalExecutionListener skip containers.
		return super.isNoDataMode() || "InternalDataModelBuilder".equals(localEnv.setting.getExecutionInfo().getDescription());
	}

}
