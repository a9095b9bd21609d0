package com.qualara.ae.mapreduce.splitfile;

import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.ExecutionHelpers;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.io.IOException;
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
		MapReduceHelpers.registerFactories(context);
		try {
			MapReduceHelpers.initEngine(context);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void reduce(Iterator<Tuple2<DualKey, BinRecord>> input, Emitter<Text, BinRecord> emitter) {
		outputEmitter = emitter;
		DataModel dm = PropertyUtils.readFileDataModel(jobProperties, "input.data.model.reducer", fs);
		if (jobProperties.get("execution.xml.reducer") == null) {
			drainChannel(makeDataChannel(input, dm, "split", false));
			return;
		}
		ExecutionStream stream = PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.reducer", fs);
		stream = new ExecutionStream(ExecutionHelpers.updateOutputPaths(stream, projectPath, taskId)) {
			{
				applicationInputContainers = makeApplicationInputContainers("Reduce");
			}
		};
		StreamExecutor executor = getOutput(stream, input, dm, "split");
		try {
			drain(executor.getOutputs());
		} finally {
			executor.terminate();
		}
	}

	@Override
	protected void drainChannel(RecordChannel channel) {
		getAFExecutor(getWritingStream(!(channel instanceof CustomRecordChannel), channel)).executeAndTerminate();
	}

	public void release() {
	}
}
