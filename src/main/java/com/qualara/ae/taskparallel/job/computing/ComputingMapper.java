/*
 * Runs an analytic-framework execution stream as the map step of a task-parallel job. init must
 * run first: it loads the main stream, an optional shared-data-source stream and input data model,
 * and notes whether a reducer stream is configured. Each map call feeds its one input record, plus
 * any shared data channels, to the stream's first start node, runs it locally, and drains every
 * output. With a reducer, keyed records are emitted as DualKey/BinRecord pairs; otherwise each
 * channel is written straight to the job output. Container outputs go either to a path named in
 * the job properties or to a shared temp location.
 */
package com.qualara.ae.taskparallel.job.computing;

import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.ExecutionHelpers;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.ctx.CommonExecutionContext;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.pathservice.PathService;
import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.listeners.ContainerListener;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Measure;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.Map;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ComputingMapper extends MapReduceTask<RecordKeyWritable, BinRecord, DualKey, BinRecord>
	implements MessageListener, ContainerListener, Map<RecordKeyWritable, BinRecord, DualKey, BinRecord> {
	private static final Logger log = Logger.getLogger(ComputingMapper.class);

	/**
	 * Set in init from whether "execution.xml.reducer" exists; it picks the branch in
	 * drainChannel.
	 */
	private boolean hasReducer;
	private DataModel inputDM;
	private ExecutionStream exec;
	/**
	 * Optional stream read from "mapper.shared.ds.execution"; when set, its first output joins
	 * every map call's inputs as "SharedDataSource".
	 */
	private ExecutionStream shareadDsExec;
	/**
	 * Replaced on each map call and also used by onMessage, which skips progress reporting while
	 * it is still null before the first call.
	 */
	private Emitter<DualKey, BinRecord> emitter;
	
	public ComputingMapper() {
		super(true);
	}
	
	@Override
	public void init(TaskContext context) {
		try {
			super.init(context);
			this.exec = new ExecutionStream();
			// A mapper XML file wins; otherwise the output-formatter stream string is parsed and
			// its output paths are updated with the project path and task id.
			String xmlMapPath = jobProperties.get("execution.xml.mapper"); 
			if (xmlMapPath != null)
				this.exec =  PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.mapper", fs);
			else {
				String writingStream = jobProperties.get("output.formatter.stream");
				this.exec.fromXMLString(writingStream);
				this.exec = ExecutionHelpers.updateOutputPaths(exec, projectPath, taskId);
			}
			String strShareDs = jobProperties.get("mapper.shared.ds.execution"); 
			if (strShareDs != null)
				this.shareadDsExec =  PropertyUtils.readFileExecutionStream(jobProperties, "mapper.shared.ds.execution", fs);
			String strDMPath = jobProperties.get("input.data.model");
			if (strDMPath != null)
				this.inputDM = PropertyUtils.readFileDataModel(jobProperties, "input.data.model", fs);
			hasReducer = jobProperties.get("execution.xml.reducer") != null;
		} catch (Exception e) {
			if (jobContext != null)
				jobContext.notifyMessage("", e);
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public void map(RecordKeyWritable key, BinRecord value, Emitter<DualKey, BinRecord> contextResult) {
		if (log.isEnabledFor(Level.INFO)) {
			log.info("Enter mapper with key: " + key);
		}

		
		emitter = contextResult;
		
		try {
			if (emitter == null)
				emitter = contextResult;
			JobProperties props = jobContext.getJobProperties();
	        if (log.isEnabledFor(Level.DEBUG))
	            log.debug("E-XML = " +  exec);
			// A missing "jobstarter.timestamp" gives 0 and skips the timing log; a non-numeric
			// value throws and fails the map through the outer catch.
			long jobStartedTimestamp = Long.valueOf(props.get("jobstarter.timestamp", "0"));			

			if (jobStartedTimestamp > 0) {
				if (log.isEnabledFor(Level.INFO)) {
					// For example, a timestamp 1500 ms older than the mapper's clock logs "1500
					// ms".
					log.info("Mapper started after " + (System.currentTimeMillis() - jobStartedTimestamp) + " ms job started - (assuming clocks synchronized)");
				}
			}
			
			if (log.isEnabledFor(Level.INFO)) {
				log.info("ExecutionId mapper on block: " + value);
			}
			
			// extract shared data channel
			String sharedData = props.get("mapper.shared.data.path");
			String sharedName = props.get("mapper.shared.data.name");
			Path sharedDataPath = sharedData != null ? new Path(sharedData) : null;
			List<RecordChannel> inputChannels = new ArrayList<>();
			
			// The shared data is used only when the path names a file, not a directory, and a null
			// channel from the helper is skipped.
			if (sharedDataPath != null) {
				FileSystemMeta metaData = fs.getMetaData(sharedDataPath);
				if (!metaData.isDir()){
					RecordChannel sharedChannel = MapReduceHelpers.makeSharedDataChannel(sharedDataPath, sharedName, fs);
					if (sharedChannel != null)
						inputChannels.add(sharedChannel);
				}
			}
			
			// Only the first start node in iteration order gets inputs, and the stream needs at
			// least one.
			final String first = exec.getDataConnections().getStartNodes().iterator().next();
			
			// Input order becomes: shared data file channel if any, then this record's instruction
			// channel, then the SharedDataSource channel added below.
			inputChannels.add(makeInstructionChannel(value, jobProperties.get("mapper.execution.name")));
			final Collection<String> localCacheFiles = jobContext.getLocalCacheFiles();
			// The execution id gets a fresh GUID suffix on every map call, this mapper is
			// registered as the execution listener, and local cache files are joined with commas
			// under "shared.paths".
			ExecutionContext tpExecutionContext = new CommonExecutionContext() {{
				this.contextPath = ComputingMapper.this.projectPath;
				this.contextSeed = ComputingMapper.this.contextSeed;
				this.executionId = ComputingMapper.this.executionId + "_" + StringUtils.generateGUID();
				this.executionListener = ComputingMapper.this;
				this.props.put("task.id", "" + ComputingMapper.this.taskId);
				if (localCacheFiles != null)
					this.props.put("shared.paths", StringUtils.collectionToString(localCacheFiles, ","));
			}};
			
			// The shared executor is started before the main one, so it is terminated on every
			// later path: in the catch below and in the finally.
			StreamExecutor sharedExecutor = resolveSharedDSChannel(inputChannels,
					tpExecutionContext);
				
			try {
				// The shared-data reads are added for this call only; the field stays the task's stream.
				ExecutionStream mapExec = withExtendedSharedData(exec, "mapper.shared.data.path", "mapper.shared.data.id.list");
				
				// The copied stream binds every input channel to the first start node and adds
				// input containers labelled "Map".
				executor = StreamExecutor.newExecutor(new  ExecutionStream(mapExec) {{
					java.util.Map<String, TraversableBuilder<RecordChannel>> map = new LinkedHashMap<>();
					map.put(first, AFUtils.toTraversableBuilder(inputChannels));
					this.applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(map);
					this.applicationInputContainers = ComputingMapper.this.makeApplicationInputContainers("Map");
				}}, tpExecutionContext, new LocalExecutionConfig());
			} catch (Exception e) {
				if (sharedExecutor != null)
					sharedExecutor.terminate();
				throw e;
			}

			try {
				// For each output component, record channels are drained first and then each
				// container is passed to onContainer with the component id.
				IdMapping<ComponentOutput> outputs = executor.getOutputs();
	            for (String id : outputs.getIdsSet()) {
	                ComponentOutput co = outputs.getItem(id);
					Traversable<RecordChannel> recordChannels = co.getRecordChannels();
	                if (recordChannels !=null) {
	                	while (recordChannels.hasNext()) {
		                	RecordChannel ch = recordChannels.next();
		                	drainChannel(ch);
		                }
	                }
	                ContainerChannel containerChannel = co.getContainerChannel();
	                if (containerChannel != null) {
	                	for (ContainerIterator cit = containerChannel.getContainerIterator(); cit.hasNext();) {
	                		ReadableContainer container = cit.next();
	                		onContainer(id, containerChannel.getName(), container);
	                	}
	                }				
	            }
			} finally {
				executor.terminate();
				if (sharedExecutor != null)
					sharedExecutor.terminate();
			}
		} catch (Exception ex) {
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Mapper will exit with no output");
			}
	        if (jobContext != null)
	            jobContext.notifyMessage("", ex);			
			if (log.isEnabledFor(Level.ERROR)) {
				log.error("Map error: ", ex);
			}
	        throw new IllegalStateException(ex);
		}

		if (log.isEnabledFor(Level.INFO)) {
			log.info("DONE execution mapper on block: " + value);
		}
	}

	/**
	 * With a reducer, only KeyedRecord items are emitted, keyed by the record key plus this task
	 * id, and any other records are skipped.
	 */
	protected void drainChannel(RecordChannel channel) {
		if (hasReducer) {
			RecordIterator recordIterator = channel.getRecordIterator();
			while (recordIterator.hasNext()) {
				Record rec = recordIterator.next();
				if (rec instanceof KeyedRecord) {
					KeyedRecord kRec = (KeyedRecord) rec;
					emitter.emit(new DualKey(kRec.getKey(), taskId), new BinRecord(kRec.getRecord()));
				}
			}
		} else {
			// Without a reducer the channel is written to the job's output.
			getAFExecutor(getWritingStream(!(channel instanceof CustomRecordChannel), channel)).executeAndTerminate();
		}
	}

	/**
	 * Returns null when no shared-data-source stream is configured; otherwise the caller owns the
	 * returned executor and must terminate it.
	 */
	private StreamExecutor resolveSharedDSChannel(
			List<RecordChannel> inputChannels, ExecutionContext tpExecutionContext ) {
		StreamExecutor sharedExecution = null ;
		if (shareadDsExec != null) {
			final String first = shareadDsExec.getDataConnections().getStartNodes().iterator().next();
			
			sharedExecution = StreamExecutor.newExecutor(new ExecutionStream(shareadDsExec) {{
				// With a known input model, the shared stream's first start node gets an empty
				// channel, so it has a schema but no rows.
				if (inputDM != null) {
					applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>() {{
						mapId(first, AFUtils.toTraversableBuilder(new RecordChannel[] {makeEmptyRecordChannel(inputDM)}));
					}};
				}
			}}, tpExecutionContext, new LocalExecutionConfig());

			final RecordChannel outChannel;
			try {
				IdMapping<ComponentOutput> outputs = sharedExecution.getOutputs();
				// Takes the first record channel of the first output; if this throws, the executor
				// is terminated before the exception is rethrown.
				ComponentOutput sharedOutput = outputs.getItems().iterator().next();
				outChannel = sharedOutput.getRecordChannels().next();
			} catch (RuntimeException e) {
				sharedExecution.terminate();
				throw e;
			}
			// The wrapper passes the data model and iterator through unchanged and only renames
			// the channel.
			inputChannels.add(new RecordChannel() {

				@Override
				public DataModel getDataModel() {
					return outChannel.getDataModel();
				}

				@Override
				public String getName() {
					return "SharedDataSource";
				}

				@Override
				public RecordIterator getRecordIterator() {
					return outChannel.getRecordIterator();
				}
				
			});
		}
		return sharedExecution;
	}

	/**
	 * Its iterator reports no records at once, and next returns null.
	 */
	private RecordChannel makeEmptyRecordChannel(final DataModel dataModel) {
		return new RecordChannel() {

			@Override
			public DataModel getDataModel() {
				return dataModel;
			}

			@Override
			public String getName() {
				return "empty";
			}

			@Override
			public RecordIterator getRecordIterator() {
				return new RecordIterator() {

					@Override
					public boolean hasNext() {
						return false;
					}

					@Override
					public Record next() {
						return null;
					}

					@Override
					public float getProgress() {
						return 0;
					}
				};
			}
			
		};
	}

	/**
	 * Each getRecordIterator call returns a fresh iterator that yields the value exactly once,
	 * with progress going from 0 to 1; a new one-field typeless "instruction" model is built on
	 * every getDataModel call.
	 */
	private RecordChannel makeInstructionChannel(final BinRecord value, final String name) {
		return new RecordChannel() {

			@Override
			public DataModel getDataModel() {
				return new DataModel() {{
					fields = new Fields() {{
						addField(new Field() {{
							 this.name = "instruction";
							 storage = Storage.UNKNOWN;
							 measure = Measure.TYPELESS;
						}});
					}};
				}};
			}

			@Override
			public String getName() {
				// Uses "mapper.execution.name" when set, otherwise "instructionChannel".
				return name != null ? name : "instructionChannel";
			}

			@Override
			public RecordIterator getRecordIterator() {
				return new RecordIterator() {
					
					boolean done = false;

					@Override
					public boolean hasNext() {
						return !done;
					}

					@Override
					public Record next() {
						if (!done) {
							done = true;
							return value;
						}
						return null;
					}

					@Override
					public float getProgress() {
						return done ? 1 : 0;
					}
				};
			}
		};
	}

	/**
	 * Null checks let this run before any map call has created an executor.
	 */
	public void release() {
		if (executor != null)
			executor.cancel();
		if (sharedContainers != null)
			sharedContainers.closeStore();
	}

	@Override
	public void onMessage(String moduleId, String entityId, Message message) {
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Task Parallel mappper onMessage moduleId: " + moduleId + " entityId: " + entityId + " message: " + message);
		}
		if (emitter != null) {
			// Messages only signal progress, which keeps the task reported as alive during long
			// runs.
			emitter.inProgress();
		}
	}

	@Override
	public void onContainer(String id, String channelName, ReadableContainer container) {
		boolean isClose = false;
		try {
			// The container is opened only to read its name and is closed right away; the flag
			// lets the finally close it only if that early close was not reached.
			container.open(); //force open to get container name
			String name = container.getName();
			IOUtils.close(container);
			isClose = true;
			// The container name is looked up as a job property; when it is set, output goes under
			// the project path, that URI and "part-m-" plus the task id.
			String uri = jobProperties.get(name);
			Path fullPath = projectPath.concat(new Path(uri)).appendPart("part-m-" + taskId);
			if (uri != null) {
				serializeMRContainer(fullPath, id, channelName, container);
			} else {
				// serialize to shared
				PathService ps = ServiceRegistrar.get().getService(PathService.class);
				// Without a configured URI, the container is packed under the execution temp
				// location in sharedContainers/containersMOut, prefixed "@part-m@" and the channel
				// name.
				Path tempLocation = ps.getExecutionTempLocation(executionId).appendPart("sharedContainers").appendPart("containersMOut");
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Seraialize temp container to: " + tempLocation.asString());
	
				serializeSharedPackedMRContainer(projectPath.concat(tempLocation), "@part-m@"+ channelName, taskId, id, container);
			}
		} finally {
			if (! isClose)
				IOUtils.close(container);
		}
	}

}
