/*
 * Runs the reducer's execution stream for a task-parallel job on top of PollReducerBase, supplying
 * the stream, a container-aware listener and a hook that writes each channel to the job output.
 * init loads the stream from "execution.xml.reducer", optionally augments it with a shared data
 * file and adds input containers labelled "Reduce". Containers are routed like the mapper's, but
 * into a reducer-specific temp folder with an "@part-r@" prefix.
 */
package com.qualara.ae.taskparallel.job.computing;

import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.PollReducerBase;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.pathservice.PathService;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.listeners.ContainerListener;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.datamodel.DataModel;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComputingReducer extends PollReducerBase<DualKey, BinRecord, DualKey, BinRecord> {
	private static final Logger log = Logger.getLogger(ComputingReducer.class);

	private ExecutionStream stream;
	
	@Override
	public void init(TaskContext context) {
		try {
			super.init(context);
			// The engine is initialised and fs is taken from the service registry before any
			// stream or shared data is read through it.
			MapReduceHelpers.initEngine(context);
			this.fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			
			// extract shared data channel
			String sharedData = jobProperties.get("reducer.shared.data.path");
			String sharedName = jobProperties.get("reducer.shared.data.name");
			String sharedDataComponent = jobProperties.get("reducer.shared.data.component");
			Path sharedDataPath = sharedData != null ? new Path(sharedData) : null;

			// Loaded before the shared data so the augmentation extends this stream.
			stream = PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.reducer", fs);
			if (sharedDataPath != null) {
				FileSystemMeta metaData = fs.getMetaData(sharedDataPath);
				// Shared data is added only when the path names a file; the channel goes to the
				// component from "reducer.shared.data.component".
				if (!metaData.isDir()) {
					RecordChannel sharedChannel = MapReduceHelpers.makeSharedDataChannel(sharedDataPath, sharedName, fs);
					stream = augmentStreamWithSharedData(stream, sharedChannel, sharedDataComponent);
				}
			}
			// Wrapped last so the "Reduce" input containers apply to the augmented stream.
			stream = new ExecutionStream(stream) {{
				this.applicationInputContainers =  makeApplicationInputContainers("Reduce");
			}};
		} catch (Exception e) {
			// Init failures are reported with empty text and rethrown unchecked.
			if (jobContext != null)
				jobContext.notifyMessage("", e);
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Routes containers like the mapper's onContainer: a property-named URI if set, otherwise
	 * sharedContainers/containersROut under the execution temp location.
	 */
	public class TPListener extends  MapReduceTask.AFTaskListener implements ContainerListener {

		@Override
		public void onContainer(String id, String channelName, ReadableContainer container) {
			boolean isClose = false;
			try {
				container.open(); //force open to get container name
				String name = container.getName();
				IOUtils.close(container);
				isClose = true;
				String uri = jobProperties.get(name);
				Path fullPath = projectPath.concat(new Path(uri)).appendPart("part-m-" + taskId);
				if (uri != null) {
					serializeMRContainer(fullPath, id, channelName, container);
				} else {
					// serialize to shared
					PathService ps = ServiceRegistrar.get().getService(PathService.class);
					Path tempLocation = ps.getExecutionTempLocation(executionId).appendPart("sharedContainers").appendPart("containersROut");
					if (log.isEnabledFor(Level.DEBUG))
						log.debug("Seraialize temp container to: ");
					serializeSharedPackedMRContainer(projectPath.concat(tempLocation), "@part-r@"+ channelName, taskId, id, container);
				}
			} finally {
				if (! isClose)
					IOUtils.close(container);
			}
		}
	}

	@Override
	protected ExecutionListener getListener() {
		return new TPListener();
	}

	@Override
	protected ExecutionStream getStream() {
		return stream;
	}

	/** Each channel of the reduce stream is written to the job's output. */
	@Override
	protected void drainChannel(RecordChannel channel) {
		getAFExecutor(getWritingStream(!(channel instanceof CustomRecordChannel), channel)).executeAndTerminate();
	}

	@Override
	protected DataModel getInputDataModel() {
		// The input data model is always null.
		return null;
	}

}
