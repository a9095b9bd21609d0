package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollMap;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/**
 * Runs the records of a split through the mapper stream ("execution.xml.mapper", when there is
 * one) and deals them out in turn to the "split.parts" parts, task n starting at part n, so the
 * parts get about as many records each.
 */
public class SplitMapper extends MapReduceTask<RecordKeyWritable, BinRecord, DualKey, BinRecord>
		implements PollMap<RecordKeyWritable, BinRecord, DualKey, BinRecord> {

	private int parts;

	private long next;

	public SplitMapper() {
		super(true);
	}

	@Override
	public void init(TaskContext context) {
		super.init(context);
		startEngine(context);
		parts = jobProperties.getInt("split.parts", 1);
		next = taskId;
	}

	public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> input, Emitter<DualKey, BinRecord> emitter) {
		outputEmitter = emitter;
		DataModel dm = PropertyUtils.readFileDataModel(jobProperties, "input.data.model", fs);
		if (jobProperties.get("execution.xml.mapper") == null) {
			drainChannel(makeDataChannel(input, dm, "split", false));
			return;
		}
		runStream(PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.mapper", fs), "Map", input, dm, "split");
	}

	@Override
	protected void drainChannel(RecordChannel channel) {
		RecordIterator<?> it = channel.getRecordIterator();
		while (it.hasNext()) {
			outputEmitter.emit(new DualKey(String.valueOf(next++ % parts), taskId), new BinRecord(it.next()));
		}
	}

	public void release() {
	}
}
