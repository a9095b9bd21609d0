/*
 * Gets the records dealt to one part and writes them out. With no reducer stream set, reduce hands
 * its input channel straight to drainChannel, which builds a writing stream over it and runs it.
 * Otherwise the stream stored under "execution.xml.reducer" runs over the records. The data model
 * and stream are read back from files that SplitShellRunner wrote before the job started.
 */
package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/**
 * Writes one part: the records dealt to it, through the post-operations ("execution.xml.reducer",
 * when there are any).
 */
public class SplitReducer extends MapReduceTask<DualKey, BinRecord, Text, BinRecord>
		implements PollReduce<DualKey, BinRecord, Text, BinRecord> {

	public SplitReducer() {
		super(false);
	}

	@Override
	public void init(TaskContext context) {
		super.init(context);
		startEngine(context);
	}

	public void reduce(Iterator<Tuple2<DualKey, BinRecord>> input, Emitter<Text, BinRecord> emitter) {
		outputEmitter = emitter;
		// SplitShellRunner writes the mapper stream's output model under this key, or the input
		// model when there is no mapper stream, so it matches the records the mappers emitted.
		DataModel dm = PropertyUtils.readFileDataModel(jobProperties, "input.data.model.reducer", fs);
		// The shell runner sets this key only when computeOutput gave an augmented post-operation
		// stream; null means the records are written as they come.
		if (jobProperties.get("execution.xml.reducer") == null) {
			drainChannel(makeDataChannel(input, dm, "split", false));
			return;
		}
		runStream(PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.reducer", fs), "Reduce", input, dm, "split");
	}

	@Override
	protected void drainChannel(RecordChannel channel) {
		// The writing stream is built over the channel itself, with true only when it is not a
		// CustomRecordChannel, and is executed and terminated inside this call.
		getAFExecutor(getWritingStream(!(channel instanceof CustomRecordChannel), channel)).executeAndTerminate();
	}

	public void release() {
	}
}
