package com.qualara.ae.mapreduce.common;

import com.qualara.ae.pathservice.impl.PathServiceImpl;
import com.qualara.utilities.path.Path;

/**
 * The path service of a task: the server's paths, with the analytic-framework and
 * component-framework components taken from the task's local copies.
 */
public class MRPathService extends PathServiceImpl {

	private final Path afComponentsPath;
	private final Path cfComponentsPath;

	public MRPathService(Path afComponentsPath, Path cfComponentsPath) {
		this.afComponentsPath = afComponentsPath;
		this.cfComponentsPath = cfComponentsPath;
	}

	@Override
	public Path getAnalyticFrameworkComponentsPath() {
		return afComponentsPath;
	}

	public Path getComponentFrameworkComponentsPath() {
		return cfComponentsPath;
	}
}
