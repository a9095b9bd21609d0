/*
 * LocalToMR acts as an execution director that is also its own data-parallel plan, because
 * getExecutionPlan hands back this same instance. Its lifecycle hooks do nothing: init is empty
 * and postAnalyze passes results through. The plan supplies no map or reduce stream and asks for
 * zero reducers. Its descriptor gives "local" as both the director id and the module id.
 */
package com.qualara.ae.dataparallel.impl;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.directorapi.DirectorContext;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.DataParallelPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.JobDimension;

/**
 * Almost like noop director (do nothing) except that it signals job's creation. 
 */
public class LocalToMR implements ExecutionDirector, DataParallelPlan, JobDimension {
	@Override
	public void init(Parameters params, DirectorContext context) {

	}
	

	@Override
	public Integer getNumMappersHint() {
		// No mapper count is suggested; the reducer hint is the only value this plan sets.
		return null;
	}

	@Override
	public Integer getNumReducersHint() {
		return 0;
	}

	@Override
	public ExecutionStream getMapStream() {
		// Both stream getters return null, so the plan carries no map or reduce work.
		return null;
	}

	@Override
	public ExecutionStream getReduceStream() {
		return null;
	}

	@Override
	public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
		// The results are returned unchanged, as the same object.
		return results;
	}

	@Override
	public DirectorDescriptor getDescriptor() {
		// A new anonymous descriptor is built on each call; only the two ids are filled in and
		// every other field returns null.
		return new DirectorDescriptor(){

			@Override
			public String getDirectorId() {
				return "local";
			}

			@Override
			public String getModuleId() {
				return "local";
			}

			@Override
			public String getVendor() {
				return null;
			}

			@Override
			public String getDescription() {
				return null;
			}

			@Override
			public String getCopyright() {
				return null;
			}

			@Override
			public String getVersion() {
				return null;
			}

			@Override
			public Parameters getSupportedParameters() {
				return null;
			}};
	}
	
	@Override
	public ExecutionPlan getExecutionPlan() {
		// Returning this makes the director and its plan one object, so the plan getters above are
		// what callers read.
		return this;
	}
	
}
