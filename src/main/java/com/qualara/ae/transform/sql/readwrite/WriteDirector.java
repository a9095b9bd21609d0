package com.qualara.ae.transform.sql.readwrite;

import com.qualara.ae.dataparallel.impl.LocalToMR;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;

/**
 * The director of a parallel write of push-back results: it takes no parameters, and its plan is a
 * map-only data-parallel job over the input locations whose tasks write the records with the post
 * execution's writer (the director shell then moves the written files to the destination).
 */
public class WriteDirector implements ExecutionDirector {

	@Override
	public ExecutionPlan getExecutionPlan() {
		return new LocalToMR();
	}

	@Override
	public DirectorDescriptor getDescriptor() {
		return new DirectorDescriptor() {
			public String getModuleId() {
				return "sqltransformationenv";
			}

			public String getVendor() {
				return "Qualara";
			}

			public String getVersion() {
				return "1.0";
			}

			public String getDirectorId() {
				return "writedirector";
			}

			public String getDescription() {
				return "Writes push-back results read in parallel";
			}

			public String getCopyright() {
				return "";
			}

			public Parameters getSupportedParameters() {
				return new Parameters(new com.qualara.analyticframework.api.parameters.Parameter[0]);
			}
		};
	}
}
