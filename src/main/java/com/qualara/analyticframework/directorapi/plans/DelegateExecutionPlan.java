package com.qualara.analyticframework.directorapi.plans;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;

/**
 * A plan run by another deployed director, named by its module and director ids, initialized with
 * the given parameters and input containers.
 */
public interface DelegateExecutionPlan extends ExecutionPlan {

	String getModuleId();

	String getDirectorId();

	Parameters getParameters();

	ContainerChannel getInputContainers();
}
