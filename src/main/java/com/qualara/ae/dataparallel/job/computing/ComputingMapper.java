/*
 * The map task of the data-parallel job. init loads the mapper stream from its file, or, when none
 * was written, the output formatter stream held in the properties. drainChannel decides where the
 * records pulled from that stream go. With a reducer, each record is emitted keyed by its record
 * key and task id, or by a pair of sortable keys when sort fields are set. Without a reducer, the
 * stream's own output components write the data. drainChannelWithSort fills the sort positions and
 * directions before yieldRecord uses them.
 */
package com.qualara.ae.dataparallel.job.computing;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.ExecutionHelpers;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.PollMapperBase;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.ae.mapreduce.common.sort.SortCommon;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.path.Path;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComputingMapper extends PollMapperBase<RecordKeyWritable, BinRecord,  Binary, BinRecord> {
	
	private static final Logger log = Logger.getLogger(ComputingMapper.class);
	

	private ExecutionStream exec;
	private boolean hasReducer;
	
	/**
	 * Filled by drainChannelWithSort from the channel's data model; yieldRecord relies on them
	 * being set.
	 */
	private SortSpec.Direction[] directions = null;
	private int[] fieldsIndexes = null;
	private SortSpec.Direction[] secondaryDirections = null;
	private int[] secondaryFieldsIndexes = null;
	
	/* Input sorting specification (fields list as string) */
	private String sortingFields = null;
	/* Secondary sort fields */
	private String secondarySortingFields = null;
	
	
	@Override
	public void init(TaskContext context) {
		
		try {
			super.init(context);
			MapReduceHelpers.registerFactories(context);
			MapReduceHelpers.initEngine(context);
			
			// Defaults to 0, which turns the start-delay log off. The value is the launcher's
			// clock in milliseconds, and a non-number fails init through the catch below.
			long jobStartedTimestamp = Long.valueOf(jobProperties.get("jobstarter.timestamp", "0"));

			if (jobStartedTimestamp > 0 && log.isEnabledFor(Level.INFO)) {
				log.info("Mapper started after " + (System.currentTimeMillis() - jobStartedTimestamp)+
						" ms job started - (assuming clocks synchronized)");
			}
			
			exec = new ExecutionStream(); 
			String xmlMapPath = jobProperties.get("execution.xml.mapper");
			// The property holds a file path. The stream is read from that file, its output paths
			// are made task-specific, and shared data is attached.
			if (xmlMapPath != null) {
				exec = PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.mapper", fs);
				exec = withSharedData(ExecutionHelpers.updateOutputPaths(exec, projectPath, taskId));
			} else {
				// No mapper file: the property holds the formatter stream's XML itself, and no
				// shared data is attached on this path.
				String writingStream = jobProperties.get("output.formatter.stream");
				exec.fromXMLString(writingStream);
				// set output to proper path
				exec = ExecutionHelpers.updateOutputPaths(exec, projectPath, taskId); 
			}
			
			// Set app resources
			exec = new ExecutionStream(exec) {{ applicationInputContainers = makeApplicationInputContainers("Map"); }}; 
			// A reducer exists exactly when the job runner wrote a reducer stream file.
			hasReducer = (jobProperties.get("execution.xml.reducer")) != null;
			
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Computing mapper E-XML: "+exec.toXmlString());
			}
			
			// With empty defaults, an empty primary list means records are emitted by key and not
			// sorted.
			sortingFields = jobProperties.get("sort.fields.list", "");
			secondarySortingFields = jobProperties.get("secondary.sort.fields.list", "");

		} catch (Exception e) {
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Fail starting execution ", e);
			}
			// The failure is reported to the job context first, then rethrown unchecked so the
			// task stops.
			jobContext.notifyMessage("", e);
			throw new IllegalStateException(e);
		}
		
	}
	
	private ExecutionStream withSharedData(ExecutionStream stream) {
		String sharedData = jobProperties.get("mapper.shared.data.path");
		String sharedName = jobProperties.get("mapper.shared.data.name");
		String sharedDataComponent = jobProperties.get("mapper.shared.data.component");
		Path sharedDataPath = sharedData!= null ? new Path(sharedData) : null;
		// Only a file gets shared data; an unset path or a folder leaves the stream unchanged.
		if (sharedDataPath != null) {
			FileSystemMeta metaData = fs.getMetaData(sharedDataPath);
			if (!metaData.isDir()) {
				RecordChannel sharedChannel = MapReduceHelpers.makeSharedDataChannel(sharedDataPath, sharedName, fs);
				return  augmentStreamWithSharedData(stream, sharedChannel, sharedDataComponent);
			}
		}
		return stream;
	}

	@Override
	protected ExecutionStream getStream() {
		return exec;
	}

	@Override
	public void map(Iterator<Tuple2<RecordKeyWritable, BinRecord>> input, Emitter<Binary, BinRecord> output) {
		if (hasReducer && jobProperties.get("execution.xml.mapper") == null) {
			// No mapper stream: the records go to the reducers as read (the output formatter is
			// the reducers' to run).
			outputEmitter = output;
			// outputEmitter must be set before this call, because drainChannel emits through it.
			drainChannel(makeDataChannel(input, getInputDataModel(), "in", false));
		} else {
			super.map(input, output);
		}
	}

	@Override
	protected  void drainChannel(final RecordChannel channel) {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Mapper thread : " + Thread.currentThread());
		}
		if (hasReducer) { // Feed reducer with records
			// Without sort fields, a KeyedRecord is grouped by its own key and any other record
			// under the single key "out". The task id is added to each key: key "k1" from task 3
			// gives DualKey("k1", 3).
			if (sortingFields.isEmpty()) {
				RecordIterator it = channel.getRecordIterator();
				while (it.hasNext()) {
					Record r = it.next();
					if (r instanceof KeyedRecord) {
						KeyedRecord kRec = (KeyedRecord) r;
						// Only the inner record is emitted; its key travels in the DualKey.
						outputEmitter.emit(new DualKey(kRec.getKey(), taskId), new BinRecord(kRec.getRecord()));
					} else {
						outputEmitter.emit(new DualKey("out", taskId), new BinRecord(r));
					}
				}
			} else {
				drainChannelWithSort(channel);
			}
		} 
		else if (jobProperties.get("execution.xml.mapper") == null) {
			// The stream is the output formatter itself: pulling its records writes them.
			RecordIterator it = channel.getRecordIterator();
			while (it.hasNext()) {
				it.next();
			}
		}
		else { // write output to target location.
			// Any channel other than a CustomRecordChannel counts as plain data records when the
			// writing stream is built.
			boolean dataRecs = (!(channel instanceof CustomRecordChannel));
			StreamExecutor af = getAFExecutor(getWritingStream(dataRecs, channel));
			// Runs the writing stream to completion on this thread.
			af.executeAndTerminate();
		}
	}
	
	private void drainChannelWithSort(final RecordChannel channel) {
        
		// Field names are resolved against the channel's data model each time this runs.
		fieldsIndexes = SortCommon.buildFieldsPositionList(sortingFields, channel.getDataModel());
		secondaryFieldsIndexes = SortCommon.buildFieldsPositionList(secondarySortingFields, channel.getDataModel());
		directions = SortCommon.buildDirectionList(jobProperties.get("sort.fields.direction", ""), sortingFields, channel.getDataModel());
		secondaryDirections = SortCommon.buildDirectionList(jobProperties.get("secondary.sort.fields.direction", ""),
				secondarySortingFields, channel.getDataModel());

		// If the primary list resolves to no positions the sort fails; the secondary list may be
		// empty.
		if (fieldsIndexes.length == 0) {
			throw new LocException(ApplicationCode.ANALYTIC_SORT_OPERATION_FAILURE);
		}
		RecordIterator it = channel.getRecordIterator();
		while (it.hasNext()) {
			Record r = it.next();
			yieldRecord(r);
		}
	}
	
     /**
      * Convert the incoming record to sort record and to output bin record, and emit
      * to map output.
      * @param rec
      */
     private void yieldRecord(Record rec) {
     	// The primary and secondary keys wrap the same record and are combined into one map key;
     	// the value is the record itself.
     	SortableBinRecord sbrL = new SortableBinRecord(fieldsIndexes, directions, rec);
     	SortableBinRecord sbrR = new SortableBinRecord(secondaryFieldsIndexes, secondaryDirections, rec);
     	outputEmitter.emit(new DualSortableBinRecord(sbrL, sbrR), new BinRecord(rec));
     }	

	
	@Override
	protected ExecutionListener getListener() {
		// The mapper itself listens to the executions it starts.
		return this;
	}
	

}
