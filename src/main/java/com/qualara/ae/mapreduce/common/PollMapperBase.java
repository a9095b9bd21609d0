package com.qualara.ae.mapreduce.common;

import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollMap;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;

/**
 * A mapper that runs the job's map stream over the pairs of its split: the records feed the
 * stream's first component, and every channel the stream gives to the application is drained
 * ({@link #drainChannel}). A mapper may listen to its own stream (the {@link ExecutionListener}).
 */
public abstract class PollMapperBase<KIN, VIN extends Record, KOUT extends Binary, VOUT extends Binary>
		extends MapReduceTask<KIN, VIN, KOUT, VOUT> implements PollMap<KIN, VIN, KOUT, VOUT>, ExecutionListener {

	private DataModel inputDataModel;

	protected PollMapperBase() {
		super(true);
	}

	/** The stream the records run through. */
	protected abstract ExecutionStream getStream();

	/** The data model of the records: the job's "input.data.model" file, read once. */
	protected DataModel getInputDataModel() {
		if (inputDataModel == null)
			inputDataModel = PropertyUtils.readFileDataModel(jobProperties, "input.data.model", fs);
		return inputDataModel;
	}

	@Override
	public void map(Iterator<Tuple2<KIN, VIN>> input, Emitter<KOUT, VOUT> output) {
		if (outputEmitter == null)
			outputEmitter = output;
		drainAndTerminate(getOutput(getStream(), input, getInputDataModel(), "in"));
	}

	@Override
	public void release() {
	}
}
