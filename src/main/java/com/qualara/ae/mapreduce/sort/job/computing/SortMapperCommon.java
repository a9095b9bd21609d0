/*
 * Turns each record a sort mapper receives into a call to yieldRecord, after finding where the
 * sort fields sit in that record's data model. init reads the sort settings and the optional map
 * stream once per task. map then either sends the split through that stream, with drainChannel
 * taking the stream's output, or hands the split's records over directly. Either way resolveFields
 * runs before the first yieldRecord, so subclasses can rely on the field positions and directions
 * being set.
 */
package com.qualara.ae.mapreduce.sort.job.computing;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.PollMapperBase;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.common.sort.SortCommon;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import java.util.Iterator;

/**
 * Base of the sort jobs' mappers: each record of the split (after the job's map stream, when it
 * has one) is handed to {@link #yieldRecord} with the positions and directions of the sort fields
 * ("sort.fields.list"/"sort.fields.direction") and of the secondary ones, found in the records'
 * data model.
 */
public abstract class SortMapperCommon<KOUT extends Binary, VOUT extends Binary>
		extends PollMapperBase<RecordKeyWritable, BinRecord, KOUT, VOUT> {

	protected String sortingFields;
	/**
	 * Set by resolveFields; null until the first map call.
	 */
	protected int[] fieldsIndexes;
	/**
	 * First built from the direction property alone, then rebuilt by resolveFields against the
	 * data model.
	 */
	protected SortSpec.Direction[] directions;
	protected String secondarySortingFields;
	/**
	 * Starts empty so it is never null, even before resolveFields runs or when no secondary fields
	 * are given.
	 */
	protected int[] secondaryFieldsIndexes = new int[0];
	protected SortSpec.Direction[] secondaryDirections;
	protected DataModel inputDM;
	protected boolean isStreamExecution;
	private ExecutionStream stream;

	/** Emits what the job needs of one record. */
	protected abstract void yieldRecord(Record rec);

	@Override
	public void init(TaskContext context) {
		try {
			super.init(context);
			MapReduceHelpers.registerFactories(context);
			MapReduceHelpers.initEngine(context);
			sortingFields = jobProperties.get("sort.fields.list", "");
			directions = SortCommon.buildDirectionList(jobProperties.get("sort.fields.direction", ""));
			secondarySortingFields = jobProperties.get("secondary.sort.fields.list", "");
			secondaryDirections = SortCommon.buildDirectionList(jobProperties.get("secondary.sort.fields.direction", ""));
			inputDM = getInputDataModel();
			stream = PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.mapper", fs);
			// A stream with no components counts as no stream: the records then bypass it and go
			// straight to yieldRecord.
			isStreamExecution = stream != null && stream.getComponents().getSize() > 0;
			if (isStreamExecution) {
				// The anonymous subclass's initializer sets the stream's input containers for the
				// "Map" side when the stream is built.
				stream = new ExecutionStream(withSharedData(stream)) {
					{
						applicationInputContainers = makeApplicationInputContainers("Map");
					}
				};
			}
		} catch (Exception e) {
			// Any init failure is reported to the job context when there is one, then rethrown
			// wrapped in IllegalStateException, so the task fails before mapping.
			if (jobContext != null)
				jobContext.notifyMessage("Sort map init ", e);
			throw new IllegalStateException(e);
		}
	}

	/** The stream with the mapper's shared data file ("mapper.shared.data.path") as a channel. */
	private ExecutionStream withSharedData(ExecutionStream s) {
		String sharedData = jobProperties.get("mapper.shared.data.path");
		if (sharedData != null) {
			Path sharedDataPath = new Path(sharedData);
			FileSystemMeta metaData = fs.getMetaData(sharedDataPath);
			// Only a file is added as a shared data channel; a directory, like an unset property,
			// leaves the stream unchanged.
			if (!metaData.isDir()) {
				RecordChannel sharedChannel = MapReduceHelpers.makeSharedDataChannel(sharedDataPath,
						jobProperties.get("mapper.shared.data.name"), fs);
				return augmentStreamWithSharedData(s, sharedChannel, jobProperties.get("mapper.shared.data.component"));
			}
		}
		return s;
	}

	@Override
	protected ExecutionStream getStream() {
		return stream;
	}

	/** Finds the sort fields in the data model, with their directions; none found fails the sort. */
	protected void resolveFields(DataModel dm) {
		fieldsIndexes = SortCommon.buildFieldsPositionList(sortingFields, dm);
		// A sort with no field found in the data model cannot order anything, so it fails.
		if (fieldsIndexes.length == 0)
			throw new LocException(ApplicationCode.ANALYTIC_SORT_OPERATION_FAILURE);
		// The directions are built again from the field list and the data model, replacing the
		// list built in init from the property alone.
		directions = SortCommon.buildDirectionList(jobProperties.get("sort.fields.direction", ""), sortingFields, dm);
		secondaryFieldsIndexes = SortCommon.buildFieldsPositionList(secondarySortingFields, dm);
		secondaryDirections = SortCommon.buildDirectionList(jobProperties.get("secondary.sort.fields.direction", ""),
				secondarySortingFields, dm);
	}

	@Override
	protected void drainChannel(RecordChannel channel) {
		// With a stream, the fields are found in the model of the stream's output, which may
		// differ from the split's model.
		resolveFields(channel.getDataModel());
		RecordIterator it = channel.getRecordIterator();
		while (it.hasNext())
			yieldRecord((Record) it.next());
	}

	@Override
	public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> input, Emitter<KOUT, VOUT> output) {
		// The first emitter is kept, since yieldRecord emits through outputEmitter, not through
		// the emitter passed to map.
		if (outputEmitter == null)
			outputEmitter = output;
		try {
			if (isStreamExecution) {
				super.map(input, output);
			} else {
				// Without a stream the records keep the input data model, so the fields are found
				// there, once per map call.
				resolveFields(inputDM);
				while (input.hasNext())
					yieldRecord(input.next()._2());
			}
		} catch (RuntimeException e) {
			// Runtime failures are reported and rethrown unchanged, not wrapped as in init.
			if (jobContext != null)
				jobContext.notifyMessage("Sort map ", e);
			throw e;
		}
	}
}
