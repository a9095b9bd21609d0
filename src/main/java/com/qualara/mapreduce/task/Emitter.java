package com.qualara.mapreduce.task;

/** Takes the output pairs of a task. */
public interface Emitter<K, V> {

	void emit(K key, V value);

	/** Tells the runner the task is alive. */
	void inProgress();
}
