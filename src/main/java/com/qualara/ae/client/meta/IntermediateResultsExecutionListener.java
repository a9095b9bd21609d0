package com.qualara.ae.client.meta;

/**
 * An execution listener told of the results an execution has produced before it ends.
 */
public interface IntermediateResultsExecutionListener {

	void onIntermediateResults(ExecutionResults results);
}
