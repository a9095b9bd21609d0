/*
 * Each task learns its branch through setBranchName and reads that branch's data model and stream
 * from files stored under the branch's name. setBranchName must therefore come before map. An
 * empty stream sends the records straight to drainChannel, which renames the channel to "union"
 * and writes it.
 */
package com.qualara.ae.mapreduce.union;

import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.BranchAwareTask;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollMap;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/**
 * Runs the records of one split through the stream of the split's branch and writes what the
 * stream gives under the one output channel of the union, "union".
 */
public class UnionMapper extends MapReduceTask<RecordKeyWritable, BinRecord, Binary, BinRecord>
		implements PollMap<RecordKeyWritable, BinRecord, Binary, BinRecord>, BranchAwareTask {

	/**
	 * The same name is used for the direct data channel and for the renamed channel, so every
	 * branch writes to one output.
	 */
	static final String CHANNEL = "union";

	/**
	 * It stays null until setBranchName is called; the property keys would then end in "null".
	 */
	private String branch;

	public UnionMapper() {
		super(true);
	}

	@Override
	public void init(TaskContext context) {
		super.init(context);
		startEngine(context);
	}

	public void setBranchName(String branch) {
		this.branch = branch;
	}

	public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> input, Emitter<Binary, BinRecord> emitter) {
		outputEmitter = emitter;
		DataModel dm = PropertyUtils.readFileDataModel(jobProperties, "input.mapper.branch.dm." + branch, fs);
		ExecutionStream stream = PropertyUtils.readFileExecutionStream(jobProperties, "MAPPER_EXECUTION_XML_" + branch, fs);
		// A branch holding only readers has an empty stream when there are no post-operations,
		// because branches() puts readers into the inputs rather than the stream.
		if (stream.getComponents().getSize() == 0) {
			drainChannel(makeDataChannel(input, dm, CHANNEL, false));
			return;
		}
		// "Map" plus the branch name matches the prefix the shell runner gave its input containers
		// for this branch.
		runStream(stream, "Map" + branch, input, dm, branch);
	}

	@Override
	protected void drainChannel(final RecordChannel channel) {
		// The wrapper forwards the iterator and data model but reports CHANNEL as its name, so
		// output is written under "union" whatever the source channel was called.
		RecordChannel named = new RecordChannel() {
			public String getName() {
				return CHANNEL;
			}

			public RecordIterator getRecordIterator() {
				return channel.getRecordIterator();
			}

			public DataModel getDataModel() {
				return channel.getDataModel();
			}
		};
		// The CustomRecordChannel test is made on the original channel, since the anonymous
		// wrapper never is one.
		getAFExecutor(getWritingStream(!(channel instanceof CustomRecordChannel), named)).executeAndTerminate();
	}

	public void release() {
	}
}
