package com.qualara.mapreduce.output;

/** Writes the output pairs of a task. */
public interface RecordWriter<K, V> {

	void write(K key, V value);
}
