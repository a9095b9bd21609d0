package com.qualara.ae.client.meta;

import com.qualara.datarecord.Record;

/**
 * A listener that receives the records the execution outputs.
 */
public interface RecordExecutionListener extends ExecutionListener {

	void onRecord(Record record);
}
