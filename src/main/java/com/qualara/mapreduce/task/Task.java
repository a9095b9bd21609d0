package com.qualara.mapreduce.task;

/** A map or reduce task: initialised with its context, released when done. */
public interface Task {

	void init(TaskContext context);

	void release();
}
