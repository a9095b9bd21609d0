package com.qualara.ae.orchestrator.director;

import com.qualara.analyticframework.directorapi.DirectorExecutionResults;

/**
 * A location that carries the director result it was made from.
 */
public interface AFResultsAware {

	DirectorExecutionResults.Result getResult();
}
