package com.qualara.ae.mapreduce.common;

import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollReduce;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/**
 * A reducer that runs the job's reduce stream over the sorted pairs of its partition: the values
 * feed the stream's first component, and every channel the stream gives to the application is
 * drained ({@link #drainChannel}).
 */
public abstract class PollReducerBase<KIN, VIN extends Record, KOUT extends Binary, VOUT extends Binary>
		extends MapReduceTask<KIN, VIN, KOUT, VOUT> implements PollReduce<KIN, VIN, KOUT, VOUT> {

	protected PollReducerBase() {
		super(false);
	}

	/** The stream the records run through. */
	protected abstract ExecutionStream getStream();

	/** The data model of the records the reducer receives. */
	protected abstract DataModel getInputDataModel();

	@Override
	public void reduce(Iterator<Tuple2<KIN, VIN>> input, Emitter<KOUT, VOUT> output) {
		if (outputEmitter == null)
			outputEmitter = output;
		drainAndTerminate(getOutput(getStream(), input, getInputDataModel(), "in"));
	}

	@Override
	public void release() {
	}
}
