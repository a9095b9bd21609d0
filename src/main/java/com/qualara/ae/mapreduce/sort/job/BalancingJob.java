package com.qualara.ae.mapreduce.sort.job;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.input.NullWritable;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.sort.job.computing.balance.BalancingMapper;
import com.qualara.ae.mapreduce.sort.job.computing.balance.BalancingReducer;
import com.qualara.ae.security.User;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.task.Task;

import java.util.Comparator;

/**
 * Second job of a sort: the mappers count the records between each two samples of the sampling
 * file, and one reducer picks among the samples the split points that share the records evenly
 * among "total.splits.no" partitions, written to the partition file ("partition.location").
 */
public class BalancingJob extends SortJobCommon {

	public BalancingJob(User user, ExecutionTracker tracker) {
		super(user, tracker, "sort-balancing", 0.1f, 0.2f);
	}

	@Override
	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		return 1;
	}

	@Override
	public Class<? extends Task> getMapperClass() {
		return BalancingMapper.class;
	}

	@Override
	public Class<? extends Task> getReducerClass() {
		return BalancingReducer.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputKeyClass() {
		return Text.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputValueClass() {
		return NullWritable.class;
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
		return null;
	}

	@Override
	public Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner() {
		return null;
	}
}
