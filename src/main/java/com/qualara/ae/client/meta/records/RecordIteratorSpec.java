package com.qualara.ae.client.meta.records;

import com.qualara.datarecord.Record;

import java.util.Iterator;

/**
 * The records of a channel, with how far the reading is (0 to 1).
 */
public interface RecordIteratorSpec extends Iterator<Record> {

	float getProgress();
}
