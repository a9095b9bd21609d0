package com.qualara.mapreduce.task;

/** A job counter. */
public interface Counter {

	void increment(int size);
}
