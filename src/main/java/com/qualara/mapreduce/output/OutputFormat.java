package com.qualara.mapreduce.output;

import com.qualara.mapreduce.task.TaskContext;

/** Where a reduce task writes its pairs. */
public interface OutputFormat<K, V> {

	RecordWriter<K, V> getRecordWriter(TaskContext context);
}
