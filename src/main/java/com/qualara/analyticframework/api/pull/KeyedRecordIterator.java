package com.qualara.analyticframework.api.pull;

/** Pulls records that carry a group key. */
public interface KeyedRecordIterator extends RecordIterator<KeyedRecord> {
}
