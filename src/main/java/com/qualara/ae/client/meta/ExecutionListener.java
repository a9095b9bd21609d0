package com.qualara.ae.client.meta;

/**
 * Follows one execution: its id, progress, messages and outcome.
 */
public interface ExecutionListener {

	void onInit(String executionId);

	void onProgress(Progress progress);

	void onMessage(String message);

	void onError(String code, String message, String explain);

	void onCancel();

	void onSuccess(ExecutionResults results);
}
