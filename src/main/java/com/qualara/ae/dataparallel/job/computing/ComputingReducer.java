/*
 * ComputingReducer is a reduce task that, during init, loads its execution stream and an optional
 * input data model from files named in the job properties. It wraps the stream with "Reduce"
 * application input containers. When the shared-data path names a single file rather than a
 * directory, it also augments the stream with a shared record channel. The base class reads the
 * result through getStream and getInputDataModel, and hands channels to drainChannel for writing.
 */
package com.qualara.ae.dataparallel.job.computing;

import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.PollReducerBase;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.path.Path;

public class ComputingReducer extends PollReducerBase<Binary,  BinRecord, Text, BinRecord> {

	/**
	 * Reassigned up to three times in init (read, wrapped, then optionally augmented); getStream
	 * serves whichever value came last.
	 */
	private ExecutionStream stream;
	/**
	 * Stays null when "input.data.model.reducer" is not set.
	 */
	private DataModel inputDataModel;
	
	@Override
	public void init(TaskContext context) {
		
		try {
			// super.init runs first, before jobProperties and fs are read below.
			super.init(context);
			String dmPath = jobProperties.get("input.data.model.reducer");
			if (dmPath != null) { 
				inputDataModel= PropertyUtils.readFileDataModel(jobProperties, "input.data.model.reducer", fs);
			}
			stream = PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.reducer", fs);
			// An anonymous subclass copies the stream and uses an instance initializer to set
			// applicationInputContainers on the copy.
			stream = new ExecutionStream(stream) {{ applicationInputContainers = makeApplicationInputContainers("Reduce"); }}; 
			MapReduceHelpers.registerFactories(context);
			MapReduceHelpers.initEngine(context);
			// Setup augment values
			String sharedData = jobProperties.get("reducer.shared.data.path");
			String sharedName = jobProperties.get("reducer.shared.data.name");
			String sharedDataComponent = jobProperties.get("reducer.shared.data.component");
			// An absent path property skips augmentation entirely.
			Path sharedDataPath = sharedData!= null ? new Path(sharedData) : null;
			if (sharedDataPath != null) {
				FileSystemMeta metaData = fs.getMetaData(sharedDataPath);
				// A directory path leaves the stream unaugmented.
				if (!metaData.isDir()) { // single file: make it a shared channel
					RecordChannel sharedChannel = MapReduceHelpers.makeSharedDataChannel(sharedDataPath, sharedName, fs);
					stream = new ExecutionStream(augmentStreamWithSharedData(stream, sharedChannel, sharedDataComponent));
				}
			}
			
		} catch (Exception e) {
			// Any failure, checked or unchecked, is rethrown as IllegalStateException, so init
			// never completes partially without signalling it.
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	protected ExecutionStream getStream() {
		return stream;
	}
	
	@Override
	protected void drainChannel(RecordChannel rch) {
		// A CustomRecordChannel is marked as carrying non-data records, and this flag selects how
		// getWritingStream builds the stream.
		boolean dataRecs = (!(rch instanceof CustomRecordChannel));
		ExecutionStream writingStream = getWritingStream(dataRecs, rch);
		StreamExecutor af = getAFExecutor(writingStream);
		// Each drained channel gets its own executor, built from its own writing stream.
		af.executeAndTerminate();
	}
	
	
	@Override
	protected DataModel getInputDataModel() {
		return inputDataModel;
	}

}
