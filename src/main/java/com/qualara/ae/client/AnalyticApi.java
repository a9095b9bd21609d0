/*
 * Declares how a client submits ASL executions and then follows each one by its execution id:
 * status lookups (whole or paged), ASL text, details, pushbacks, monitoring through a listener,
 * cancellation, history removal and feeding of records. Every method declares ApiException.
 */
package com.qualara.ae.client;

import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.Component;
import com.qualara.ae.client.meta.ExecutionInfo;
import com.qualara.ae.client.meta.ExecutionListener;
import com.qualara.ae.client.meta.ExecutionStatus;
import com.qualara.ae.client.meta.ExtendedExecutionStatus;
import com.qualara.ae.client.meta.records.RecordChannelSpec;
import com.qualara.datarecord.Record;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Submits ASL executions and follows them: status, monitoring, cancellation and history.
 */
public interface AnalyticApi {

	Iterable<Component> getComponents() throws ApiException;

	/**
	 * The listener is given with the submission. monitorExecution attaches a listener to an
	 * execution by id.
	 */
	ExecutionStatus submitExecution(ExecutionInfo execution, ExecutionListener listener) throws ApiException;

	ExecutionStatus getExecutionStatus(String executionId) throws ApiException;

	Collection<ExecutionStatus> getExecutionStatuses() throws ApiException;

	/**
	 * Takes a Page (start index and count) and returns that window of statuses in a PagedResult,
	 * which also carries the total count.
	 */
	PagedResult<Collection<ExecutionStatus>> getExecutionStatuses(Page page) throws ApiException;

	/** The statuses of every user of the named consumer, or of all consumers when the name is null. */
	PagedResult<Collection<ExtendedExecutionStatus>> getAllExecutionStatuses(Page page, String consumerName) throws ApiException;

	String getASLstream(String executionId) throws ApiException;

	String getExecutionDetails(String executionId) throws ApiException;

	List<String> getExecutionPushbacks(String executionId, String pushbackType) throws ApiException;

	void cancelExecution(String executionId) throws ApiException;

	/**
	 * Returns a boolean rather than throwing, so callers must check it to know whether an entry
	 * was removed.
	 */
	boolean removeHistoryItem(String executionId) throws ApiException;

	void monitorExecution(String executionId, ExecutionListener listener) throws ApiException;

	/**
	 * Takes records from the iterator for the given execution and returns a RecordChannelSpec.
	 */
	RecordChannelSpec feedRealTimeData(String executionId, Iterator<Record> records) throws ApiException;

	String getASLFromFile(String path) throws ApiException;
}
