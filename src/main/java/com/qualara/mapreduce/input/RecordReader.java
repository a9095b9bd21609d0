package com.qualara.mapreduce.input;

import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.task.TaskContext;

import java.io.Closeable;

/** Reads the key/value pairs of one split. */
public interface RecordReader<K, V> extends Closeable {

	void init(InputSplit split, TaskContext context);

	boolean hasNext();

	Pair<K, V> next();

	/** From 0 to 1. */
	float getProgress();
}
