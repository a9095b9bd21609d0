package com.qualara.ae.mapreduce.sort.job;

import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.ae.mapreduce.common.sort.SortKeyGroupingComparator;
import com.qualara.ae.mapreduce.sort.job.computing.sort.SortMapper;
import com.qualara.ae.mapreduce.sort.job.computing.sort.SortPartitioner;
import com.qualara.ae.mapreduce.sort.job.computing.sort.SortReducer;
import com.qualara.ae.security.User;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.task.Task;

import java.util.Comparator;

/**
 * Last job of a sort: the mappers key each record by its sort and secondary sort values, the
 * partitioner sends each key to the reducer of its range between the split points, and each
 * reducer writes its records, which come sorted, through the job's reduce stream.
 */
public class SortJob extends SortJobCommon {

	private int reducersNumber = 1;

	public SortJob(User user, ExecutionTracker tracker) {
		super(user, tracker, "sort", 0.2f, 1f);
	}

	/** One reducer per range: the number of split points plus one. */
	public void setReducersNumber(int reducersNumber) {
		this.reducersNumber = reducersNumber;
	}

	@Override
	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		return reducersNumber;
	}

	@Override
	public Class<? extends Task> getMapperClass() {
		return SortMapper.class;
	}

	@Override
	public Class<? extends Task> getReducerClass() {
		return SortReducer.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputKeyClass() {
		return DualSortableBinRecord.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputValueClass() {
		return BinRecord.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputKeyClass() {
		return Text.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputValueClass() {
		return BinRecord.class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class<? extends Comparator<? extends Binary>> getKeyGroupingComparator() {
		return (Class) SortKeyGroupingComparator.class;
	}

	@Override
	public Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner() {
		return SortPartitioner.class;
	}
}
