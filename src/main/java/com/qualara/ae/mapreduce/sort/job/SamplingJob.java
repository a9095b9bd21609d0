/*
 * Configures the first of the three sort jobs: the mapper and reducer it runs, the key and value
 * types they exchange, and a single reducer, while the settings, input, output folder and progress
 * reporting come from SortJobCommon.
 */
package com.qualara.ae.mapreduce.sort.job;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.input.NullWritable;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.ae.mapreduce.sort.job.computing.sample.SamplingMapper;
import com.qualara.ae.mapreduce.sort.job.computing.sample.SamplingReducer;
import com.qualara.ae.security.User;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.task.Task;

import java.util.Comparator;

/**
 * First job of a sort: each mapper takes up to "records.per.sample" sort keys per call, and one
 * reducer writes the distinct keys, in sort order, to the sampling file ("sampling.location").
 */
public class SamplingJob extends SortJobCommon {

	public SamplingJob(User user, ExecutionTracker tracker) {
		// Sampling takes the first tenth of the whole sort's progress: when its mappers and
		// reducer are both half done, onProgress reports 0 + (0.1 - 0) × (0.7 × 0.5 + 0.3 × 0.5) =
		// 0.05.
		super(user, tracker, "sort-sampling", 0f, 0.1f);
	}

	@Override
	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		// A single reducer gets the keys of every mapper, so the sampling file comes out as one
		// list in sort order.
		return 1;
	}

	@Override
	public Class<? extends Task> getMapperClass() {
		return SamplingMapper.class;
	}

	@Override
	public Class<? extends Task> getReducerClass() {
		return SamplingReducer.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputKeyClass() {
		// The map output carries sort-key records as both key and value.
		return SortableBinRecord.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputValueClass() {
		return SortableBinRecord.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputKeyClass() {
		return NullWritable.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputValueClass() {
		return NullWritable.class;
	}

	@Override
	public Class<? extends Comparator<? extends Binary>> getKeyGroupingComparator() {
		// With one reducer every key reaches the same task, so the job sets neither a grouping
		// comparator nor a partitioner.
		return null;
	}

	@Override
	public Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner() {
		return null;
	}
}
