package com.qualara.ae.mapreduce.sort.job.computing.balance;

import com.qualara.ae.mapreduce.common.input.NullWritable;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.ae.mapreduce.sort.job.computing.PartitionerHandler;
import com.qualara.ae.mapreduce.sort.job.computing.SortMapperCommon;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.task.TaskContext;

/**
 * Mapper of the balancing job: for each record, the interval between the samples of the sampling
 * file ("sampling.location") its sort key falls in, as a key the reducer counts.
 */
public class BalancingMapper extends SortMapperCommon<Text, NullWritable> {

	private PartitionerHandler samples;

	@Override
	public void init(TaskContext context) {
		super.init(context);
		samples = new PartitionerHandler(directions, jobProperties.get("sampling.location"));
	}

	@Override
	protected void yieldRecord(Record rec) {
		int interval = samples.findPartition(new SortableBinRecord(fieldsIndexes, directions, rec));
		outputEmitter.emit(new Text(BalancingReducer.intervalKey(interval)), new NullWritable());
	}
}
