package com.qualara.ae.mapreduce.common.cache;

import com.qualara.datarecord.Record;

import java.io.Closeable;

/**
 * Records cached by a task, read back in the order they were pushed.
 */
public interface ReadableCache<R extends Record> extends Iterable<R>, Closeable {

	String getName();

	/** The records of one group; a cache that keeps no groups gives all its records. */
	default Iterable<R> byGroup(String key) {
		return this;
	}
}
