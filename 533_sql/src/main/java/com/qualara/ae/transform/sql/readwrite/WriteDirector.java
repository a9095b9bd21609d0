package com.qualara.ae.transform.sql.readwrite;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.ExecutionDirector;

/**
 * The director of a parallel write of push-back results: it takes no parameters and plans nothing
 * of its own, so its run is the post execution (the write) over the input locations.
 */
public class WriteDirector implements ExecutionDirector {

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
