package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * A step of an execution stream: it takes the record channel of the step before it (null for
 * a first step) and gives its own.
 */
public interface AnalyticComponent {

    ComponentDescriptor getDescriptor();

    RecordChannel execute(RecordChannel input, Parameters parameters, ExecutionContext context);
}
