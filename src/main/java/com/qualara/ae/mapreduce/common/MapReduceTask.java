/*
 * Base for map and reduce tasks that push task input through an analytic execution stream and
 * handle what the stream produces. init must run first, because it fills the job properties, seed,
 * file system and writer choice that every other method reads. getOutput binds the task's input
 * iterator to the stream's first start node and builds an executor. drain then hands each output
 * channel to the drainChannel hook. getWritingStream builds a stream that writes one channel to
 * per-task destinations. The sharedContainers object store is shared by input-container building,
 * shared-container serialization, the container channels and the listener's completion step.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.ctx.CommonExecutionContext;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.objectstore.ObjectStore;
import com.qualara.ae.objectstore.ObjectStoreException;
import com.qualara.ae.objectstore.ObjectStoreProvider;
import com.qualara.ae.objectstore.StoreItem;
import com.qualara.ae.objectstore.impl.StoreItemImpl;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.analyticframework.api.ComponentId;
import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.listeners.CompletionListener;
import com.qualara.analyticframework.api.listeners.ErrorListener;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.BoolParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.CacheableRecordChannelWrapper;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.Components;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.commons.TraversableOperations;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.Counter;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.MonadicIterable;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * KIN and VIN are the incoming key and record pairs fed to the stream; KOUT and VOUT type the
 * emitter that subclasses write to.
 */
public abstract class MapReduceTask<KIN, VIN extends Record, KOUT extends Binary, VOUT extends Binary> {

	/**
	 * Chosen by init when the injector mime type is not the sequence-file type; the same test
	 * picks the ".asbf" extension.
	 */
	private static final String ASBF_WRITER_CLASS = "com.qualara.ae.asbfwriter.AsbfWriter";

	private static final String SEQ_WRITER_CLASS = "com.qualara.ae.seqwriter.SeqWriter";

	/**
	 * Id of the single datawrite component that getWritingStream builds when no formatter stream
	 * is configured; it is connected to the "application" node.
	 */
	private static final String WRITE_ID = "@write";

	private static final Logger log = Logger.getLogger(MapReduceTask.class);

	/**
	 * Not assigned in this class; when non-null, AFTaskListener.onMessage calls inProgress on it
	 * for every component message.
	 */
	protected Emitter<KOUT, VOUT> outputEmitter;

	protected String executionId;

	protected Path projectPath;

	protected JobProperties jobProperties;

	/**
	 * Derived in init from the job's random seed and this task's id, then passed into every
	 * execution context built by getAFExecutor.
	 */
	protected int contextSeed;

	protected int taskId;

	protected TaskContext jobContext;

	protected StreamExecutor executor;

	protected FileSystemProvider fs;

	protected Locale locale;

	/**
	 * Component id that drain uses to separate custom channels (taken only from this id) from data
	 * channels (taken only from other ids); null disables the split.
	 */
	protected String forkId;

	/**
	 * Created lazily, either in makeApplicationInputContainers or in
	 * serializeSharedPackedMRContainer, and then reused. The container channels read this field
	 * when they are iterated, and AFTaskListener.onComplete closes it.
	 */
	protected ObjectStore sharedContainers;

	/**
	 * Selects the "part-m-" or "part-r-" prefix for output file names in getWritingStream.
	 */
	private boolean mapper;

	private String writerClassName;

	/**
	 * Either ".seq" or ".asbf". It is appended to shared-data file names in withExtendedSharedData
	 * and to channel directory names in getWritingStream.
	 */
	private String channelFileExt;

	protected MapReduceTask(boolean mapper) {
		this.mapper = mapper;
	}

	/**
	 * Hook with an empty body; drain passes each selected output channel here, so a subclass must
	 * override it to actually consume records.
	 */
	protected void drainChannel(RecordChannel rch) {

	}

	protected boolean isMapper() {
		return mapper;
	}

	/**
	 * Copies the task settings out of the job properties. The "read.write.injector.mimetype" and
	 * "read.buffer.size" properties must be present, because equals is called on the first and
	 * Properties.setProperty does not accept a null value.
	 */
	public void init(TaskContext context) {
		jobContext = context;
		jobProperties = context.getJobProperties();
		projectPath = new Path(jobProperties.get("context.path"));
		executionId = jobProperties.get("execution.id");
		taskId = context.getTaskId();
		forkId = jobProperties.get("fork.component.id");
		String loc = jobProperties.get("ae.locale");
		// Falls back to "en" when no locale property is set; makeApplicationInputContainers
		// repeats the same default.
		locale = new Locale(loc != null ? loc : "en");
		writerClassName = jobProperties.get("read.write.injector.mimetype")
				.equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType()) ? SEQ_WRITER_CLASS
						: ASBF_WRITER_CLASS;

		channelFileExt = jobProperties.get("read.write.injector.mimetype")
				.equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType()) ? ".seq" : ".asbf";

		// Puts the read buffer size into thread-level config, where serializeMRContainer and
		// serializePackedMRContainer read it, with a default of 32768.
		Properties props = new Properties();
		props.setProperty("read.buffer.size", jobProperties.get("read.buffer.size"));
		Config.loadForThread(props);

		// Two-stage seeding. The job seed (default 0) yields taskSeed, and a second seeder started
		// from taskSeed is advanced taskId + 1 times, keeping only the last draw. For taskId 2 the
		// loop draws three times and keeps the third, so every task reproducibly takes its own
		// position in one sequence.
		RandomSeeder r = new RandomSeeder(jobProperties.getInt("random.seed", 0));
		int taskSeed = r.nextIntSeed();
		r = new RandomSeeder(taskSeed);
		for (int i = 0; i <= taskId; i++) {
			contextSeed = r.nextIntSeed();
		}

		// The file system service that the serialize methods use to create output files.
		fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
	}

	/**
	 * Returns a copy of the stream whose application input data is a copy of the original mapping.
	 * When the shared channel is non-null and the shared component is found, that channel is also
	 * mapped under the component's id; otherwise only the copy is kept.
	 */
	protected ExecutionStream augmentStreamWithSharedData(final ExecutionStream stream,
			final RecordChannel sharedChannel, final String sharedComponent) {
		return new ExecutionStream(stream) {
			{
				// Captures the new stream so that getSharedData resolves the component id against
				// this copy's components.
				final ExecutionStream self = this;

				// This mapping starts from the stream's own mapping, and the shared entry is added
				// to it when the shared component is found.
				applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(stream.getApplicationInputData()) {
					{
						if (sharedChannel != null) {
							Tuple2<String, TraversableBuilder<RecordChannel>> sd = getSharedData(self, sharedComponent,
									sharedChannel);
							if (sd != null) {
								String sharedId = sd._1();
								mapId(sharedId, sd._2());
							}
						}
					}
				};
			}
		};
	}

	/**
	 * Expects sharedDataComponent in the form "module:component", for example "mod:comp", which is
	 * looked up as module "mod" and component "comp". A value without a colon fails with an index
	 * error when getComponentId is called. Returns null when the argument is null or no component
	 * matches; otherwise returns the id with a builder over just the shared channel.
	 */
	protected Tuple2<String, TraversableBuilder<RecordChannel>> getSharedData(final ExecutionStream stream,
			String sharedDataComponent, RecordChannel sharedChannel) {
		if (sharedDataComponent != null) {
			final String[] split = sharedDataComponent.split(":");
			final String sharedId = stream.getComponents().getIdOf(new ComponentId() {
				@Override
				public String getModuleId() {
					return split[0];
				}

				@Override
				public String getComponentId() {
					return split[1];
				}
			});
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("setting shared data for component id: " + sharedId);
			if (sharedId != null) {
				List<RecordChannel> shared = new ArrayList<RecordChannel>();
				shared.add(sharedChannel);

				return new Tuple2<>(sharedId, AFUtils.toTraversableBuilder(shared));
			}
		}
		return null;
	}

	protected ExecutionStream withExtendedSharedData(final ExecutionStream exec, String pathPropName,
			String idPropName) {
		String sharedData = jobProperties.get(pathPropName);
		// The parser follows the same mime-type test as the writer, so shared data is read back in
		// the format the tasks write.
		String parserClass = jobProperties.get("read.write.injector.mimetype")
				.equals(MimeType.APPLICATION_VND_HADOOP_SEQUENCE_FILE.getMimeType()) ? "com.qualara.ae.seqparser.SeqParser"
						: "com.qualara.ae.asbfparser.AsbfParser";
		Path sharedDataPath = new Path(sharedData);

		List<Tuple2<String, String>> sharedDataIdChannelList = getComponentIdChannelList(
				jobProperties.get(idPropName));
		List<StreamComponent> newComponentsList = new ArrayList<StreamComponent>();

		if (sharedDataIdChannelList.size() > 0) {
			int i = 0;
			DataConnections newDataConnection = new DataConnections(exec.getDataConnections());
			for (Tuple2<String, String> idChannel : sharedDataIdChannelList) {
				Path filePath = sharedDataPath.appendPart(idChannel._1())
						.appendPart(idChannel._2() + channelFileExt);
				Tuple2<StreamComponent, String> componentIdTuple = buildReadComponent(filePath, idChannel._2(), i,
						parserClass);
				newComponentsList.add(componentIdTuple._1());
				newDataConnection = newDataConnection.connect(componentIdTuple._2(), idChannel._1());
				i++;
			}
			for (StreamComponent sc : exec.getComponents()) {
				newComponentsList.add(sc);
			}
			// Builds a new stream rather than copying exec, so the application input containers
			// and input data are carried over explicitly in the initializer.
			return new ExecutionStream(exec.getName(), new Components(newComponentsList), newDataConnection,
					exec.getContainerConnections()) {
				{
					applicationInputContainers = exec.getApplicationInputContainers();
					applicationInputData = exec.getApplicationInputData();
				}
			};
		}

		return exec;
	}

	/**
	 * Parses "id&channel|id&channel", so "a&x|b&y" gives [(a,x), (b,y)]. A null or empty value
	 * gives an empty list, and a segment without "&" fails with an index error.
	 */
	protected static List<Tuple2<String, String>> getComponentIdChannelList(String iDChannelProp) {
		List<Tuple2<String, String>> retVal = new ArrayList<Tuple2<String, String>>();

		if (iDChannelProp != null && !iDChannelProp.isEmpty()) {
			String[] tuples = iDChannelProp.split("\\|");
			for (String tuple : tuples) {
				String[] tupleSplit = tuple.split("&");
				retVal.add(new Tuple2<>(tupleSplit[0], tupleSplit[1]));
			}
		}
		return retVal;
	}

	/**
	 * Builds a dataread component whose inputData holds one struct: an absolute location URI and a
	 * parser given by class with an empty config. The channelName parameter names its output. The
	 * returned id lets the caller connect the component.
	 */
	protected static Tuple2<StreamComponent, String> buildReadComponent(final Path sharedDataPath,
			final String channelName, int readIndex, final String parserClass) {
		final String componentIdValue = "@shareDataRead_" + readIndex;
		return new Tuple2<StreamComponent, String>(new StreamComponent() {
			{
				id = componentIdValue;
				componentId = "dataread";
				moduleId = "dataread";
				Parameter parser = new Parameter("parser",
						new StructParamValue(new Parameter[] {
								new Parameter("class", new StringParamValue(parserClass)),
								new Parameter("config",
										new StructParamValue(new Parameter[] {})) }));
				Parameter[] inputFiles = { new Parameter("location", new StringParamValue(sharedDataPath.asUri())),
						new Parameter("isAbsolute", new BoolParamValue(true)), parser };
				parameters = new Parameters(new Parameter[] {
						new Parameter("inputData", new ListParamValue(new ParamValue[] {
								new StructParamValue(inputFiles) })),
						new Parameter("channelName", new StringParamValue(channelName)) });

			}

		}, componentIdValue);

	}

	/**
	 * True when any component reports a multi data pass under the local execution config's
	 * component provider. Callers then wrap their input channel in CacheableRecordChannelWrapper.
	 * A null stream counts as single-pass.
	 */
	protected boolean isMultiPass(ExecutionStream stream) {
		if (stream == null)
			return false;
		LocalExecutionConfig afConfig = new LocalExecutionConfig();
		Set<String> multiPass = stream.getMultiDataPassIds(afConfig.getComponentProvider());
		return !multiPass.isEmpty();
	}

	protected StreamExecutor getOutput(ExecutionStream stream, Iterator<Tuple2<KIN, VIN>> input, DataModel inputDataModel,
			String channelName) {
		return getAFExecutor(getInitExecutionStream(stream, input, inputDataModel, channelName));
	}

	/**
	 * Binds the task input to the first start node of the data connections; iterator().next()
	 * throws if there are none. If the stream already had input for that id, a composed builder is
	 * mapped with the new channel first and the existing builder after it.
	 */
	protected ExecutionStream getInitExecutionStream(ExecutionStream stream,
			final Iterator<Tuple2<KIN, VIN>> input,
			final DataModel inputDataModel, final String channelName) {
		final RecordChannel dataChannel = makeDataChannel(input, inputDataModel, channelName, isMultiPass(stream));
		ExecutionStream s = new ExecutionStream(stream) {
			{
				final String dataId = getDataConnections().getStartNodes().iterator().next();
				applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>(applicationInputData) {
					{
						TraversableBuilder<RecordChannel> item = getItem(dataId);
						if (item != null) {
							List<TraversableBuilder<RecordChannel>> l = new ArrayList<>();
							l.add(AFUtils.toTraversableBuilder(dataChannel));
							l.add(item);
							mapId(dataId, TraversableOperations.composeTraversableBuilders(l));
						} else {
							mapId(dataId,
									AFUtils.toTraversableBuilder(dataChannel));
						}
					}
				};
			}
		};

		return s;
	}

	/**
	 * Builds the executor context. The execution id is the job's id plus "_" and a fresh GUID, so
	 * each executor gets a distinct id. Selected job properties are copied into props only when
	 * set, together with the subclass's custom info and, when present, the local cache files as
	 * "shared.paths".
	 */
	protected StreamExecutor getAFExecutor(ExecutionStream s) {
		final Collection<String> localCacheFiles = jobContext.getLocalCacheFiles();
		return StreamExecutor.newExecutor(s, new CommonExecutionContext() {
			{
				contextPath = projectPath;
				contextSeed = MapReduceTask.this.contextSeed;
				executionId = MapReduceTask.this.executionId + "_" + StringUtils.generateGUID();
				executionListener = getListener();
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Setting the taskId: " + taskId);
				props.put("task.id", taskId);
				String tb = jobProperties.get("total.blocks");
				if (tb != null)
					props.put("total.blocks", tb);
				String mpt = jobProperties.get("max.map.parallel.tasks");
				if (mpt != null)
					props.put("max.map.parallel.tasks", mpt);
				String mrt = jobProperties.get("max.reduce.parallel.tasks");
				if (mrt != null)
					props.put("max.reduce.parallel.tasks", mrt);

				String userName = jobProperties.get("ae.user.name");
				if (userName != null) {
					props.put("ae.user.name", userName);
				}

				String consumerName = jobProperties.get("ae.consumer");
				if (consumerName != null) {
					props.put("ae.consumer", consumerName);
				}

				String filePath = jobProperties.get("mapper.input.split.file");
				if (filePath != null) {
					props.put("mapper.input.split.file", filePath);
				}

				String offset = jobProperties.get("mapper.input.split.offset");
				if (offset != null) {
					props.put("mapper.input.split.offset", offset);
				}

				Map<String, Object> customContextInfo = getCustomContextInfo();
				if (customContextInfo != null)
					props.putAll(customContextInfo);
				
				if (localCacheFiles != null) {
					props.put("shared.paths", localCacheFiles);
				}
			}
		}, new LocalExecutionConfig());
	}

	/**
	 * Hook for subclasses; null means nothing extra is added to the context properties.
	 */
	protected Map<String, Object> getCustomContextInfo() {
		return null;
	}

	/**
	 * Every call to getRecordIterator wraps the same input iterator, so a second pass sees only
	 * the records that remain. That is why useCache wraps the channel for multi-pass streams.
	 */
	protected RecordChannel makeDataChannel(final Iterator<Tuple2<KIN, VIN>> input, final DataModel inputDataModel,
			final String channelName, boolean useCache) {
		RecordChannel channel = new RecordChannel() {

			@Override
			public String getName() {
				return channelName;
			}

			@Override
			public RecordIterator getRecordIterator() {
				return makeRecordIterator(input);
			}

			@Override
			public DataModel getDataModel() {
				return inputDataModel;
			}

		};
		if (useCache)
			return new CacheableRecordChannelWrapper(channel);
		else
			return channel;
	}

	protected RecordChannel toRecordChannel(boolean cached, String name, DataModel dm, Iterable<Record> it) {
		RecordChannel channel = AFUtils.iterableToRecordChannel(name, dm, it);
		if (cached)
			return new CacheableRecordChannelWrapper(channel);
		else
			return channel;
	}

	/**
	 * next() consumes one input pair. When the key is a RecordKeyWritable, each of its meta
	 * counters is added to the job counter of the same name in the "Meta Counters" group before
	 * the value is returned. The value may be null. getProgress always reports 0.
	 */
	protected RecordIterator makeRecordIterator(final Iterator<Tuple2<KIN, VIN>> input) {
		return new RecordIterator() {

			@Override
			public boolean hasNext() {
				return input.hasNext();
			}

			@Override
			public Record next() {
				Tuple2<KIN, VIN> next = input.next();
				if (next._1() instanceof RecordKeyWritable) {
					RecordKeyWritable recordkey = (RecordKeyWritable) next._1();
					for (Map.Entry<String, Integer> metaCounterInfo : recordkey.getMetaCounters().entrySet()) {
						Counter metaCounter = jobContext.getCounter("Meta Counters", metaCounterInfo.getKey());
						metaCounter.increment(metaCounterInfo.getValue());
					}
				}
				VIN r = next._2();
				if (r == null && log.isEnabledFor(Level.DEBUG))
					log.debug("NULL ?");
				return r;
			}

			@Override
			public float getProgress() {
				return 0;
			}

		};
	}

	/**
	 * Hook returning the listener that every executor built by getAFExecutor receives.
	 */
	protected ExecutionListener getListener() {
		return new AFTaskListener();
	}

	/**
	 * Builds the stream that writes the channel. It is either a single datawrite component or the
	 * XML stream from "output.formatter.stream". When noCustomRecordChannel is false, every
	 * component is rewritten into a datawrite with the writer parameter. Destinations are then
	 * made per channel and per task, and the channel is bound to the first start node.
	 */
	protected ExecutionStream getWritingStream(final boolean noCustomRecordChannel, final RecordChannel channel) {

		DataModel dm = channel.getDataModel();
		if (dm != null && log.isEnabledFor(Level.DEBUG))
			log.debug("Writing data model " + dm.toXmlString());

		final String channelName = channel.getName();
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("Channel name " + channelName);

		String afStream = jobProperties.get("output.formatter.stream");
		final String compressorName = jobProperties.get("read.write.injector.compressor.name");

		String strTemp = null;
		// A compressor class is named only for the sequence-file writer, GZip unless the
		// compressor name is "cmx"; for the asbf writer it stays null.
		if (SEQ_WRITER_CLASS.equals(writerClassName)) {
			strTemp = "cmx".equals(compressorName) ? "com.qualara.ae.cmxdatacompressor.codec.CmxCompressor"
					: "com.qualara.ae.datacompressor.codec.GZipCompressor";
		}

		final String compressorClassName = strTemp;

		ExecutionStream stream = new ExecutionStream();
		if (afStream == null) {
			stream = new ExecutionStream(new Components(new StreamComponent[] { new StreamComponent() {
				{
					id = WRITE_ID;
					componentId = "datawrite";
					moduleId = "datawrite";
					parameters = new Parameters(parameters, new Parameter[] {
							OrchestratorUtils.buildWriterParameter(writerClassName, compressorName, compressorClassName) });
				}
			} }), new DataConnections().connect(WRITE_ID, "application"), null);

		} else
			stream.fromXMLString(afStream);

		if (!noCustomRecordChannel) {
			stream = new ExecutionStream(stream) {
				{
					components = new Components(
							new MonadicIterable<StreamComponent>(components).map(new Function1<StreamComponent, StreamComponent>() {

								@Override
								public StreamComponent apply(StreamComponent c) {
									return new StreamComponent(c) {
										{
											componentId = "datawrite";
											moduleId = "datawrite";
											parameters = new Parameters(parameters, new Parameter[] {
													OrchestratorUtils.buildWriterParameter(writerClassName, compressorName, compressorClassName) });
										}
									};
								}
							}));
				}
			};
		}

		stream = ExecutionHelpers.withDestinationFormat(stream);

		stream = ExecutionHelpers.processOutputPaths(stream, projectPath, channelName,
				new Function1<Tuple2<StreamComponent, Parameter>, Parameter>() {

					@Override
					public Parameter apply(final Tuple2<StreamComponent, Parameter> p) {
						final Parameter param = p._2();
						String name = param.getName();
						final String prefix = isMapper() ? "part-m-" : "part-r-";
						Path value = null;
						String dest;
						if (name.equals("dataDestination")) {
							// A structured destination is passed through untouched; only string
							// destinations are rewritten.
							if (param.getValue() instanceof StructParamValue)
								return param;

							value = new Path(((StringParamValue) param.getValue()).getValue());
							String nameByChannel = prefix + channelName + (!noCustomRecordChannel ? channelFileExt : "");
							String nameByTask = prefix + taskId;
							dest = value.appendPart(nameByChannel).appendPart(nameByTask).asString();
							if (value.isAbsolute())
								dest = "file://" + dest;
							if (log.isEnabledFor(Level.DEBUG))
								log.debug("Data Destination: " + dest);
							return Parameter.makeStringParam(name, dest);
						}
						else if (name.equals("dataModelDestination")) {
							if (param.getValue() == null) {
								return param;
							}
							value = new Path(((StringParamValue) param.getValue()).getValue());
							// The channel name and task id are joined directly, so "/dm" with
							// channel "out" and task 3 gives "/dm/out3".
							dest = value.appendPart(channelName + Integer.toString(taskId)).asString();
							if (value.isAbsolute())
								dest = "file://" + dest;
							if (log.isEnabledFor(Level.DEBUG))
								log.debug("dataModelDestination: " + dest);
							return Parameter.makeStringParam(name, dest);
						}
						else if (name.equals("overwrite") && afStream != null && afStream.contains("dbwriter")) {
							if (taskId != 0) {
								return Parameter.makeBoolParam(name, false);
							} else {
								return param;
							}
						}

						return param;
					}
				});

		stream = new ExecutionStream(stream) {
			{
				final String startId = dataConnections.getStartNodes().iterator().next();
				final boolean multiPass = isMultiPass(this);
				// A fresh mapping with no base replaces any earlier input data, leaving the
				// channel as the only input, cached when the final stream is multi-pass.
				applicationInputData = new IdMapping<TraversableBuilder<RecordChannel>>() {
					{
						RecordChannel ch = multiPass ? new CacheableRecordChannelWrapper(channel) : channel;
						mapId(startId, AFUtils.toTraversableBuilder(ch));
					}
				};
			}
		};

		if (log.isEnabledFor(Level.DEBUG))
			log.debug("Mapper writing stream : " + stream.toXmlString());

		return stream;
	}

	/**
	 * Walks every output id and sorts its channels. Custom channels are kept only from the fork
	 * component, and data channels only from the others; when forkId is null, both kinds are kept
	 * from every id. For each id, all data channels are drained before its custom channels.
	 */
	protected void drain(IdMapping<ComponentOutput> out) {
		for (String id : out.getIdsSet()) {
			List<RecordChannel> dataChannels = new ArrayList<RecordChannel>();
			List<CustomRecordChannel> customChannels = new ArrayList<CustomRecordChannel>();
			ComponentOutput co = out.getItem(id);
			Traversable<RecordChannel> recordChannels = co.getRecordChannels();
			if (recordChannels != null) {
				while (recordChannels.hasNext()) {
					RecordChannel rch = recordChannels.next();
					if (rch instanceof CustomRecordChannel && (id.equals(forkId) || forkId == null))
						customChannels.add((CustomRecordChannel) rch);
					else if (!(rch instanceof CustomRecordChannel) && (!id.equals(forkId) || forkId == null))
						dataChannels.add(rch);
				}

				for (RecordChannel dch : dataChannels) {
					drainChannel(dch);
				}

				for (CustomRecordChannel cch : customChannels) {
					drainChannel(cch);
				}
			}
		}
	}

	/** Registers the factories and starts the engine, for tasks that run a stream. */
	protected void startEngine(TaskContext context) {
		MapReduceHelpers.registerFactories(context);
		try {
			MapReduceHelpers.initEngine(context);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the input through the stream (its output paths made per task) and drains what it gives. */
	protected void runStream(ExecutionStream stream, final String taskKey, Iterator<Tuple2<KIN, VIN>> input,
			DataModel dm, String channelName) {
		// Output paths are first made specific to this task, then the input containers for taskKey
		// are attached before the input is bound.
		stream = new ExecutionStream(ExecutionHelpers.updateOutputPaths(stream, projectPath, taskId)) {
			{
				applicationInputContainers = makeApplicationInputContainers(taskKey);
			}
		};
		drainAndTerminate(getOutput(stream, input, dm, channelName));
	}

	/** Drains what the executor gives, then terminates it. */
	protected void drainAndTerminate(StreamExecutor executor) {
		try {
			drain(executor.getOutputs());
		} finally {
			// Terminating in finally stops the executor even when draining throws.
			executor.terminate();
		}
	}

	/**
	 * Scans every job property. "inCont<taskKey>@<id>@<name>" adds a file container at the URI
	 * value, with id defaulting to "application" and name to "InputPMML"; for example
	 * "inContM@comp1@model" adds "model" for comp1. "inSharedCont<taskKey>@<id>..." maps id to a
	 * channel over the shared object store. Returns null when no key matched.
	 */
	protected IdMapping<ContainerChannel> makeApplicationInputContainers(String taskKey) {
		Iterator<Pair<String, String>> props = jobProperties.iterator();
		Map<String, List<ContainerData>> inContainers = new HashMap<String, List<ContainerData>>();
		Map<String, ContainerChannel> inputContainerChannels = new HashMap<String, ContainerChannel>();

		String appid = null;
		while (props.hasNext()) {
			Pair<String, String> item = props.next();
			String key = item.getKey();
			if (key.startsWith("inCont" + taskKey + "@")) {
				StringTokenizer tok = new StringTokenizer(key, "@");
				tok.nextToken();
				String id = tok.hasMoreTokens() ? tok.nextToken() : "application";
				// appid only records that some key matched; its value is not used afterwards.
				if (appid == null)
					appid = id;
				String name = tok.hasMoreTokens() ? tok.nextToken() : "InputPMML";
				String uri = item.getValue();
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Add input container id: " + id + "; name: " + name + "; uri: " + uri);
				if (!inContainers.containsKey(id))
					inContainers.put(id, new ArrayList<ContainerData>());
				inContainers.get(id)
						.add(new ContainerData(new ContainerFileLocInfo(new Path(uri).asAbsolute()), name, false));
			} else if (key.startsWith("inSharedCont" + taskKey + "@")) {
				StringTokenizer tok = new StringTokenizer(key, "@");
				tok.nextToken();
				String id = tok.hasMoreTokens() ? tok.nextToken() : "application";
				if (appid == null)
					appid = id;
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Add sharedContainers to component id: " + id);
				String name = tok.hasMoreTokens() ? tok.nextToken() : "sharedContainers";
				String uri = item.getValue();
				if (log.isEnabledFor(Level.DEBUG))
					log.debug("Add input container id: " + id + "; name: " + name + "; uri: " + uri);
				User user = new User(new Consumer(jobProperties.get("ae.consumer")),
						jobProperties.get("ae.user.name"))
								.withPermissions(Permissions.of(PermissionsDef.EXECUTE, PermissionsDef.MANAGE_EXTERNAL_FILESYSTEM))
								.withRootPath(new Path(jobProperties.get("root.folder.path")));
				// Each shared key replaces the field, and all shared container channels read the
				// field when iterated, so they all use the last store created here.
				sharedContainers = ((ObjectStoreProvider) ServiceRegistrar.get()
						.getService(ObjectStoreProvider.class))
								.getObjectStore(user);

				inputContainerChannels.put(id, makeContainerChannel(new Path(uri).asAbsolute()));

			}

		}
		if (appid != null) {

			User user = new User(new Consumer(jobProperties.get("ae.consumer")),
					jobProperties.get("ae.user.name"))
							.withPermissions(Permissions.of(PermissionsDef.EXECUTE, PermissionsDef.MANAGE_EXTERNAL_FILESYSTEM))
							.withRootPath(new Path(jobProperties.get("root.folder.path")));

			ContainerReader rc = (ContainerReader) ServiceRegistrar.get().getService(ContainerReader.class);

			String loc = jobProperties.get("ae.locale");
			locale = new Locale(loc != null ? loc : "en");

			// File containers are grouped per id into one reader channel; put overwrites any
			// shared channel mapped earlier under the same id.
			for (String id : inContainers.keySet()) {
				List<ContainerData> contData = new ArrayList<ContainerData>();
				contData.addAll(inContainers.get(id));
				inputContainerChannels.put(id, rc.makeContainerChannel(user, locale, contData));
			}
			return (!inputContainerChannels.isEmpty() ? new IdMapping<ContainerChannel>(inputContainerChannels) : null);
		} else {
			return null;
		}
	}

	/**
	 * Copies the container's byte stream to containerPath. A RuntimeIOException is logged and
	 * reported to the job context instead of being thrown, and both streams are closed in finally.
	 */
	protected void serializeMRContainer(Path containerPath, String id, String channelName, ReadableContainer container) {
		OutputStream out = new BufferedOutputStream(fs.createFile(containerPath, true));
		InputStream in = new BufferedInputStream(container.asInputStream());
		try {
			IOUtils.copyStream(in, out, Config.getInt("read.buffer.size", 32768), true);
		} catch (RuntimeIOException e) {
			if (log.isEnabledFor(Level.ERROR))
				log.error("Cannot write container to : " + containerPath.asString(), e);
			jobContext.notifyMessage("Cannot write container to : " + containerPath, e);
		} finally {
			IOUtils.close(in, out);
		}
	}

	/**
	 * Copies each container entry into the object store at containerPath as an item carrying
	 * mime-type and name attributes. Container metadata is then copied into the store attributes,
	 * and "name" is set afterwards so it holds the container name. The container and the store are
	 * closed in finally.
	 */
	protected void serializeSharedPackedMRContainer(Path containerPath, String partName, int taskId, String id,
			ReadableContainer container) throws ObjectStoreException {
		/*
		 * create store only once for obtaining objects of type shared
		 * containers
		 */

		if (sharedContainers == null) {
			User user = new User(new Consumer(jobProperties.get("ae.consumer")),
					jobProperties.get("ae.user.name"))
							.withPermissions(Permissions.of(PermissionsDef.EXECUTE, PermissionsDef.MANAGE_EXTERNAL_FILESYSTEM))
							.withRootPath(new Path(jobProperties.get("root.folder.path")));
			sharedContainers = ((ObjectStoreProvider) ServiceRegistrar.get()
					.getService(ObjectStoreProvider.class))
							.getObjectStore(user);
		}
		// The store is opened before the container so that every createItem below goes into this
		// path.
		sharedContainers.openStore(containerPath);
		try {
			container.open();
			Set<String> keySet = container.getEntriesSet();
			for (String key : keySet) {
				ContainerReadEntry entry = container.getEntry(key);
				MetaData md = entry.getMetaData();
				StoreItem item = new StoreItemImpl(entry.getName(), null, asAttributes(md), entry.getData());
				try {
					sharedContainers.createItem(item);
				} catch (ObjectStoreException ex) {
					/*
					 * if entry with the same name is already present means one
					 * of the previous attempts might have completed the job and
					 * moved the data to object store so lookup for existence of
					 * item before proceeding
					 */
					if (!sharedContainers.containsId(item.getId())) {
						throw ex;
					}
				}
			}
			MetaData metaData = container.getMetaData();
			if (metaData != null) {
				Map<String, String> map = new HashMap<String, String>();
				for (Tuple2<String, String> tuple2 : metaData) {
					map.put(tuple2._1(), tuple2._2());
				}
				sharedContainers.setAttributes(map, true);
			}
			/*
			 * rewrite name attribute entry in store because metadata might
			 * overwrite it
			 */
			sharedContainers.getAttributes().put("name", container.getName());

		} finally {
			IOUtils.close(container);
			sharedContainers.closeStore();

		}
	}

	/**
	 * Always sets the container mime type; "name" is copied only when the entry's metadata has
	 * one.
	 */
	private Map<String, String> asAttributes(MetaData metaData) {
		Map<String, String> attributes = new HashMap<>();
		attributes.put("mime-type", MimeType.APPLICATION_VND_SPSS_CONTAINER.getMimeType());
		if (metaData.getAttribute("name") != null) {
			attributes.put("name", metaData.getAttribute("name"));
		}

		return attributes;
	}

	/**
	 * Writes the container stream to containerPath/channelName/partName, so "/out", channel "c"
	 * and part "part-m-0" give "/out/c/part-m-0". Failures are logged and reported to the job
	 * context with containerPath, not the full file path.
	 */
	protected void serializePackedMRContainer(Path containerPath, String partName, String id, String channelName,
			ReadableContainer container) {
		Path tempLocation = containerPath.appendPart(channelName).appendPart(partName);

		OutputStream out = new BufferedOutputStream(fs.createFile(tempLocation, true));
		InputStream in = new BufferedInputStream(container.asInputStream());
		try {
			IOUtils.copyStream(in, out, Config.getInt("read.buffer.size", 32768), true);
		} catch (RuntimeIOException e) {
			if (log.isEnabledFor(Level.ERROR))
				log.error("Cannot write packed container to : " + containerPath.asString(), e);
			jobContext.notifyMessage("Cannot write packed container to : " + containerPath, e);
		} finally {
			IOUtils.close(in, out);
		}
	}

	/**
	 * Listener given to every executor. Messages are logged and signal progress on the emitter,
	 * errors are reported to the job context with an empty text, and completion closes the shared
	 * store, only logging a failure.
	 */
	public class AFTaskListener implements MessageListener, ErrorListener, CompletionListener {

		@Override
		public void onMessage(String moduleId, String entityId, Message message) {
			if (log.isEnabledFor(Level.DEBUG))
				log.debug("Component message ( " + moduleId + ":" + entityId + ") "
						+ message.getLocMsg().getLocalizedMessage(locale));
			if (outputEmitter != null)
				outputEmitter.inProgress();
		}

		@Override
		public void onError(Throwable t) {
			if (jobContext != null)
				jobContext.notifyMessage("", t);
		}

		@Override
		public void onComplete() {
			try {
				if (sharedContainers != null) {
					sharedContainers.closeStore();
				}
			} catch (Exception ex) {
				if (log.isEnabledFor(Level.WARN))
					log.warn(ex.getMessage());
			}
		}

	}

	/**
	 * Channel that yields at most one container. hasContainer is fixed when the iterator is
	 * created, so if no store exists by then it yields nothing. Progress moves from 0 to 1 once
	 * the container is taken.
	 */
	private com.qualara.analyticframework.api.pull.ContainerChannel makeContainerChannel(Path sharedContainerPath) {

		return new ContainerChannel() {

			@Override
			public ContainerIterator getContainerIterator() {
				return new ContainerIterator() {
					boolean hasContainer = sharedContainers != null;

					@Override
					public boolean hasNext() {
						return hasContainer;
					}

					@Override
					public ReadableContainer next() {

						hasContainer = false;
						return getObjectStoreContainer(sharedContainerPath);
					}

					@Override
					public float getProgress() {
						return hasContainer ? 0 : 1;

					}
				};
			}

			@Override
			public String getName() {
				return "sharedContainer";
			}

		};
	}

	/**
	 * Live view over the sharedContainers field: open and close open and close the store at the
	 * given path, and entries, metadata and contents are read from the store on each call.
	 * getEntryByMimeType returns the first entry whose "mime-type" matches, or null. asInputStream
	 * returns null, so entries can only be read through getEntry.
	 */
	private ReadableContainer getObjectStoreContainer(final Path sharedContainerPath) {

		return new ReadableContainer() {

			@Override
			public void close() throws IOException {
				sharedContainers.closeStore();
			}

			@Override
			public void open() {
				sharedContainers.openStore(sharedContainerPath);
			}

			@Override
			public String getName() {
				return "sharedContainer";
			}

			@Override
			public MetaData getMetaData() {
				return new MetaData(sharedContainers.getAttributes());
			}

			@Override
			public ContainerReadEntry getEntry(String key) {
				final StoreItem item = sharedContainers.getItem(key);
				Map<String, String> attributes = item.getAttributes();
				ContainerReadEntry entry = new ContainerReadEntry(key, new MetaData(attributes)) {
					@Override
					public InputStream getData() {
						return new ByteArrayInputStream(item.getContent());
					}
				};

				return entry;
			}

			@Override
			public ContainerReadEntry getEntryByMimeType(String mimeType) {
				for (String entry : getEntriesSet()) {
					ContainerReadEntry c = getEntry(entry);
					MetaData metaData = c.getMetaData();
					String mt = metaData.getAttribute("mime-type");
					if (mt != null && mt.equals(mimeType))
						return c;
				}
				return null;
			}

			@Override
			public Set<String> getEntriesSet() {
				return sharedContainers.getEntriesSet();
			}

			@Override
			public InputStream asInputStream() {
				return null;
			}

		};
	}
}
