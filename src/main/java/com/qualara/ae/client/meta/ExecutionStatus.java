package com.qualara.ae.client.meta;

/**
 * State of one execution, from timing and progress to status, messages and results.
 */
public interface ExecutionStatus {
	/**
	 * The time that the execution started.
	 */
	public long getStartTime();
	/**
	 * @return  The time the execution has run or has run for.
	 */
	public long getElapsedTime();
	public String getExecutionId();
	public Progress getProgress();
	public StatusCode getStatusCode();
	public String getMessageCode();
	public String getMessage();
	public String getDescription();
	public String getProject();
	public ExecutionResults getResult();
	public boolean isCanceled ();
	/** The partial results pushed while the execution runs (remote statuses); null when there are none. */
	default ExecutionResults getIntermediateResults() {
		return null;
	}
}
