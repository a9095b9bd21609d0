package com.qualara.ae.mapreduce.common.cache;

import com.qualara.datarecord.Record;

import java.io.Closeable;

/**
 * Where a task caches records; asReadableCache ends the writing and gives them back.
 */
public interface WriteableCache<R extends Record> extends Closeable {

	String getName();

	void push(R record);

	ReadableCache<R> asReadableCache();
}
