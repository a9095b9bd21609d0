/*
 * Base class for map-side join combinators: subclasses supply the joined key/value iterator, and
 * this class feeds one branch's input splits to a BufferedExecutionListener. executeSplitStream
 * either runs the branch's mapper execution stream, read from job properties, with the splits
 * wired in as the input of its first start node, or, when no non-empty stream is configured, reads
 * each split directly and pushes the records to the listener. Container inputs come from
 * branch-prefixed job properties and are opened through the registered ContainerReader. Readers
 * opened for the stream are tracked in a shared list so that any still open are closed when
 * execution ends.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.aslcodegen.struct.ContainerData;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.RandomSeeder;
import com.qualara.ae.mapreduce.common.ctx.CommonExecutionContext;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.orchestrator.shell.local.LocalExecutionConfig;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.containers.ContainerReader;
import com.qualara.ae.sharedobjectmodel.locations.ContainerFileLocInfo;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.pull.CacheableRecordChannelWrapper;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.control.Progressable;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class JoinCombinator implements Closeable, Progressable {

	private static final Logger log = Logger.getLogger(JoinCombinator.class);
	/**
	 * Maximum size of cached records - uncompressed size without additional
	 * metadata that will be calculated later
	 */
	private static final long MAX_CACHE_SIZE = 128l * 1024l * 1024l;

	/**
	 * Never assigned here, so it must be set before executeSplitStream runs; it supplies the task
	 * id and is passed to every reader's init.
	 */
	protected TaskContext context;

	protected JobProperties properties;

	protected String largerBranch;

	protected String smallerBranch;

	/**
	 * Recomputed on each executeSplitStream call, then copied into the stream's execution context.
	 */
	private int contextSeed;

	public abstract Iterator<Pair<Binary, Binary>> getRecordsIterator();

	/**
	 * Executes records stream
	 */
	protected void executeSplitStream(BufferedExecutionListener listener, String branchId, InputSplit... split) {
		// Wraps the varargs array so both overloads share one code path.
		executeSplitStream(listener, branchId, Arrays.asList(split));
	}

	/**
	 * Executes records stream
	 */
	protected void executeSplitStream(BufferedExecutionListener listener, String branchId, Collection<InputSplit> split) {
		try {
			final FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Split " + split + " from branch " + branchId);
			}
			// The branch data model is read from the file named by the property
			// "input.mapper.branch.dm." plus the branch id.
			final DataModel inputDM = PropertyUtils.readFileDataModel(properties, "input.mapper.branch.dm." + branchId, fs);
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("In data model for " + branchId + " : " + inputDM.toXmlString());
			}
			final String thisExecutionId = properties.get("execution.id");
			if (log.isEnabledFor(Level.DEBUG)) {
				log.debug("Execution id " + branchId + " : " + thisExecutionId);
			}
			// Two-stage seeding: the job seed (default 0) yields one task seed, and a fresh seeder
			// started from it yields the context seed.
			RandomSeeder r = new RandomSeeder(properties.getInt("random.seed", 0));
			final int taskSeed = r.nextIntSeed();
			r = new RandomSeeder(taskSeed);
			final int taskId = context.getTaskId(); // current task id
			final String smallerBranch = properties.get("@smallerBranch");
			// Example: with task id 2 on the larger branch, the loop draws three times and keeps
			// the third value. The smaller branch always keeps the first draw, so every task
			// shares its seed.
			if (smallerBranch != null && smallerBranch.equals(branchId)) {
				// end on context seed for smaller branch
				contextSeed = r.nextIntSeed();
			} else {
				for (int i = 0; i <= taskId; i++) { // advances the seed taskId + 1 times, so task zero is advanced too
					contextSeed = r.nextIntSeed();
				}
			}
			boolean isStreamExecution = false;
			// reads branch execution stream if given
			String execXml = properties.get("MAPPER_EXECUTION_XML_" + branchId);
			// The stream is used only when the property exists and has components; otherwise
			// control falls through to the direct read below.
			if (execXml != null) {
				ExecutionStream exec = PropertyUtils.readFileExecutionStream(properties, "MAPPER_EXECUTION_XML_" + branchId, fs);
				isStreamExecution = exec.getComponents().getSize() > 0;
				// when non empty stream
				if (isStreamExecution) {
					// A copy-on-write list lets readers be added and removed while the stream runs
					// without ConcurrentModificationException.
					final List<RecordReader> closeableRecordreaderChannel = new CopyOnWriteArrayList<>();
					// The initializer runs after the copy constructor and replaces the copied
					// inputs with this branch's containers and splits.
					exec = new ExecutionStream(exec) {
						{
							applicationInputContainers = makeApplicationInputContainers(JoinCombinator.this.properties, "Map" + branchId);
							// Only the first start node receives the split data, and next() throws
							// if the stream has no start node.
							String first = dataConnections.getStartNodes().iterator().next();
							applicationInputData = makeApplicationInputData(split, first, JoinCombinator.this.properties, inputDM, isMultiPass(),
									closeableRecordreaderChannel);
						}

						protected boolean isMultiPass() {
							LocalExecutionConfig afConfig = new LocalExecutionConfig();
							// Any component reporting multi-pass ids makes the input channel
							// cacheable, so it can be traversed more than once.
							Set<String> multiPass = getMultiDataPassIds(afConfig.getComponentProvider());
							return !multiPass.isEmpty();
						}
					};

					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Execution isStreamExec str: " + (exec != null ? exec.toXmlString() : "null"));
					}

					StreamExecutor executor = StreamExecutor.newExecutor(exec, new CommonExecutionContext() {
						{
							contextPath = new Path(JoinCombinator.this.properties.get("context.path"));
							// The left-hand contextSeed is the context's own field, filled from
							// the seed computed above.
							contextSeed = JoinCombinator.this.contextSeed;
							executionId = thisExecutionId;
							executionListener = listener;
							// Adds current task id
							props.put("task.id", JoinCombinator.this.context.getTaskId());
						}
					}, new LocalExecutionConfig());

					try {
						executor.executeAndTerminate();
					} finally {
						// Closes whatever readers are still registered, even when execution fails;
						// readers that were exhausted have already removed themselves.
						IOUtils.close(closeableRecordreaderChannel.toArray(new RecordReader[closeableRecordreaderChannel.size()]));
					}
				}

			}
			if (!isStreamExecution) {
				for (InputSplit inputSplit : split) {
					RecordReader reader = getReader(inputSplit, properties);

					try {
						reader.init(inputSplit, context);
						long count = 0;
						while (reader.hasNext()) {
							Pair recordPair = (Pair) reader.next();
							// The first record of each split is skipped; later ones are keyed by
							// their position, so records r0, r1, r2 send r1 as "1" and r2 as "2".
							if (count > 0) {
								listener.onRecord(count + "", null, (Record) recordPair.getValue());
							}
							count++;
						}
					} finally {
						IOUtils.close(reader);
					}
				}

			}

		} catch (Exception e) {
			// Failures are logged, published as a job message and rethrown, and the listener is
			// always closed.
			final String msg = "Fail parsing cache - " + ExceptionUtils.getRootCause(e).getLocalizedMessage();
			if (log.isEnabledFor(Level.ERROR)) {
				log.error(msg, e);
			}
			JobHelpers.publishMessage(properties, msg);
			throw new RuntimeException(msg, e);
		} finally {
			// The listener is closed on both paths, whether execution succeeds or fails.
			IOUtils.close(listener);
		}

	}

	protected RecordReader getReader(InputSplit split, JobProperties properties) {
		// Throws ClassCastException for any split that is not a BranchInputSplit; each call
		// creates a new reader of the class the split names.
		BranchInputSplit branchSplit = (BranchInputSplit) split;
		return ClassLoadingUtils.makeInstance(RecordReader.class, branchSplit.getRecordReaderClass());
	}

	/**
	 * Prepares application input container
	 * 
	 * @param jobProperties
	 * @return container channels mapped by id, or null when there are none
	 */
	protected IdMapping<ContainerChannel> makeApplicationInputContainers(JobProperties jobProperties, String branchId) {

		// Example: key "inContMap1@proxyA@model" with branchId "Map1" gives id proxyA and
		// container name model. A key with no tokens after the head falls back to both defaults.
		Iterator<Pair<String, String /* uri */>> props = jobProperties.iterator();

		Map<String, List<ContainerData>> inContainers = new HashMap<>();
		Map<String, ContainerChannel> inputContainerChannels = new HashMap<>();

		while (props.hasNext()) {
			Pair<String, String> item = props.next();
			String key = item.getKey();
			if (key.startsWith("inCont" + branchId + "@")) { // select only input container properties
				StringTokenizer tok = new StringTokenizer(key, "@");
				tok.nextToken(); // skip token head
				/**
				 * 1st token - proxy id (key at application.xml) - when not specified "application" is used as default value to be
				 * passed as input for applications without connectors where usually single input exists
				 */
				String id = tok.hasMoreTokens() ? tok.nextToken() : "application";
				/**
				 * 2nd token - container name at ZIP when more than one container under single proxy, typical for e.g. wizard
				 * applications where pmml and CPS needs to be specified. When absent - "InputPMML" by default used
				 */
				String name = tok.hasMoreTokens() ? tok.nextToken() : "InputPMML";
				String uri = item.getValue();
				if (log.isEnabledFor(Level.DEBUG)) {
					log.debug("Add input container id: " + id + "; name: " + name + "; uri: " + uri);
				}
				if (!inContainers.containsKey(id)) {
					inContainers.put(id, new ArrayList<ContainerData>());
				}

				((List<ContainerData>) inContainers.get(id)).add(new ContainerData(new ContainerFileLocInfo(new Path(uri)), name, false));
			}
		}

		// Containers are opened as the job's consumer and user, with EXECUTE permission, under the
		// job's root folder.
		User user = new User(new Consumer(jobProperties.get("ae.consumer")), jobProperties.get("ae.user.name"))
				.withPermissions(Permissions.of(PermissionsDef.EXECUTE)).withRootPath(new Path(jobProperties.get("root.folder.path")));
		ContainerReader rc = ServiceRegistrar.get().getService(ContainerReader.class);

		String loc = jobProperties.get("ae.locale");
		Locale locale = new Locale(loc != null ? loc : "en");
		for (String id : inContainers.keySet()) {
			List<ContainerData> contData = inContainers.get(id);
			inputContainerChannels.put(id, rc.makeContainerChannel(user, locale, contData));
		}

		// Returns null rather than an empty mapping when no matching properties exist.
		return !inputContainerChannels.isEmpty() ? new IdMapping<>(inputContainerChannels) : null;
	}

	/**
	 * Puts given split to application factory
	 * 
	 * 
	 * @param split
	 *          is the split to be read and put to application that contains single input for map
	 */
	protected IdMapping<TraversableBuilder<RecordChannel>> makeApplicationInputData(final Collection<InputSplit> split, final String compId,
			final JobProperties properties, final DataModel dm, final boolean useCache,
			final List<RecordReader> closeableRecordReadersList) {

		return new IdMapping<TraversableBuilder<RecordChannel>>() {
			{
				RecordChannel ch = new RecordChannel() {

					@Override
					public String getName() {
						return getChannelName();
					}

					@Override
					public RecordIterator<Record> getRecordIterator() {

						// Each call opens new readers for every split. They are registered before
						// init, so a reader whose init fails is still closed by the caller's
						// finally block.
						List<RecordReader> readers = new ArrayList<RecordReader>();

						// First read the first record of each reader
						for (InputSplit s : split) {
							RecordReader reader = getReader(s, properties);

							// Register the record reader in the channel to close it later
							closeableRecordReadersList.add(reader);

							reader.init(s, context);
							if (reader.hasNext()) {
								// Discards each reader's first record, as the direct read path
								// does.
								reader.next();
							}

							readers.add(reader);
						}

						// Create a unique pair of all readers
						final RecordReader<Binary, Record> reader = new CollectiveReader(readers, closeableRecordReadersList);

						return new RecordIterator<Record>() {

							public boolean hasNext() {
								return reader.hasNext();
							}

							public Record next() {
								return reader.next().getValue();
							}

							public float getProgress() {
								return reader.getProgress();
							}
						};
					}

					@Override
					public DataModel getDataModel() {
						return dm;
					}
				};
				if (useCache) {
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Use cacheable record channel");
					}
					ch = new CacheableRecordChannelWrapper(ch);
				} else {
					if (log.isEnabledFor(Level.DEBUG)) {
						log.debug("Use NON cacheable record channel");
					}
				}
				// The single channel is mapped under compId, the start node chosen by the caller.
				mapId(compId, AFUtils.toTraversableBuilder(ch));
			}
		};

	}

	/**
	 * Calculates number of records to be cached in map
	 * 
	 * @param inputDM
	 *          data model used for calculating record size in memory
	 * @param splits
	 *          number of splits used to divide max cache size
	 */
	protected long getCacheSize(DataModel inputDM, int splits) {
		// Example: with no property and 2 splits, the buffer is 67108864 bytes. One INT and one
		// REAL field give recSize 1+4+8=13, so 5162220 records. Splits must be positive when the
		// property is absent.
		long buffersSize = (long) properties.getInt("task.records.cache.size", -1);
		if (buffersSize < 0) {
			buffersSize = MAX_CACHE_SIZE / splits;
		}
		long recSize = 1;
		Fields fields = inputDM.getFields();
		for (int i = 0; i < fields.getNumberOfFields(); i++) {
			Field f = fields.getField(i);
			Storage stroage = f.getStorage();
			switch (stroage) {
			case INT:
				recSize += 4;
				break;
			case REAL:
			case DATE:
			case TIME:
			case TIMESTAMP:
				recSize += 8;
				break;
			case STRING:
				recSize += 16;
			default:
				break;
			}
		}

		return buffersSize / recSize;
	}

	protected String getChannelName() {
		return "branchSplit";
	}

	/**
	 * Chains readers in iteration order into one reader, closing each when it is exhausted.
	 */
	protected static class CollectiveReader<K, V> implements RecordReader<K, V> {

		private Iterator<RecordReader<K, V>> readers;

		private RecordReader currentReader;

		private Pair<K, V> pair;

		private final int totalReadersNo;

		private int currentReaderNo = 0;

		private boolean hasPair = false;

		private final List<RecordReader> closeableRecordReadersList;

		public CollectiveReader(Collection<RecordReader<K, V>> readers, List<RecordReader> closeableRecordReadersList) {
			this.readers = readers.iterator();
			this.totalReadersNo = readers.size();
			this.closeableRecordReadersList = closeableRecordReadersList;
		}

		@Override
		public void close() throws IOException {
			IOUtils.close(currentReader);
			// Only the current reader is closed here; finished ones were closed in fetchNext, and
			// readers not yet started stay in the list for the caller to close.
			closeableRecordReadersList.remove(currentReader);
		}

		@Override
		public void init(InputSplit inputSplit, TaskContext ctx) {

		}

		@Override
		public float getProgress() {
			// Progress doesn't depend on the byte size of each input split
			float currentReaderProgress = (currentReader != null) ? ((RecordReader) currentReader).getProgress() : 0;
			// Example: with 4 readers, 1 finished and the current one at 0.5, progress is 1.5/4 =
			// 0.375. Zero readers yields NaN.
			return (currentReaderNo + currentReaderProgress) / totalReadersNo;
		}

		@Override
		public boolean hasNext() {
			// hasNext fetches ahead once and caches the pair; next consumes it, so repeated
			// hasNext calls do not skip records.
			if (!hasPair) {
				hasPair = fetchNext();
			}
			return hasPair;
		}

		@Override
		public Pair<K, V> next() {
			if (!hasPair) {
				fetchNext();
			}
			hasPair = false;
			return pair;
		}

		private boolean fetchNext() {
			pair = null;
			if (currentReader == null) {
				if (!readers.hasNext()) {
					return false;
				}
				currentReader = (RecordReader) readers.next();
			}

			if (currentReader.hasNext()) {
				pair = (Pair) currentReader.next();
				return pair != null;
			}
			// An exhausted reader is closed and unregistered before the next one is tried; the
			// recursion goes one level deeper for each consecutive empty reader.
			IOUtils.close(currentReader);
			closeableRecordReadersList.remove(currentReader);
			currentReader = null;
			currentReaderNo++;

			return fetchNext();
		}
	}
}
