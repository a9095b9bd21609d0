package com.qualara.ae.client.meta.records;

import com.qualara.ae.client.meta.ExecutionResult;

/**
 * A result read as a channel of records. discard deletes its files; close releases the channel.
 */
public interface RecordChannelExecutionResult extends ExecutionResult {

	RecordChannelSpec getRecordChannel();

	boolean discard();

	void close();
}
