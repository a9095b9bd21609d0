/*
 * Adapts a MapReduceJob to the M3R Job interface. setupJob must run first. It creates the temp
 * folder, builds the partitioner, comparators and output format from class names, collects input
 * splits from builders registered per input location, and fixes the mapper and reducer counts. M3R
 * then calls openMapInput for each mapper rank, which reads inputSplits.get(rank) through a
 * RecordReader, and getMapper and getReducer wrap fresh task instances. partitionK2 routes map
 * output, and writeReduceOutput writes through per-task RecordWriters. closeMapInput and
 * closeReduceOutput release per-task resources, and cleanupJob deletes the temp folder. The
 * toClose and writers maps are keyed by task id. mapProgress is indexed by rank, and the canceled
 * flag is shared across all of these calls.
 */
package com.qualara.ae.m3r.mapreduce;

import com.ibm.m3r.java.Converter;
import com.ibm.m3r.java.Job;
import com.ibm.m3r.java.JobDeserializer;
import com.ibm.m3r.java.Mapper;
import com.ibm.m3r.java.PairIterator;
import com.ibm.m3r.java.Reducer;
import com.ibm.m3r.java.SortingParameters;
import com.qualara.ae.m3r.M3RInputSplitBuilderRegistrar;
import com.qualara.ae.mapreduce.common.JobHelpers;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.security.UserScope;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobSizeMeta;
import com.qualara.mapreduce.job.MapReduceJob;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.job.ReshapeJob;
import com.qualara.mapreduce.output.OutputFormat;
import com.qualara.mapreduce.output.RecordWriter;
import com.qualara.mapreduce.task.Counter;
import com.qualara.mapreduce.task.Task;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.exception.ExceptionUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.thread.ThreadScope;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * M3R job implementation wrapping a MapReduceJob.
 * 
 *  M3R properties recognised
 *  
 *  mmr.diskspill.threshold - number of bytes of memory to allocate for in-memory sort buffer
 *  mmr.diskspill.output.buffer - buffer size for disk sort
 */
@SuppressWarnings("rawtypes")
public class M3RJob
implements Job<Binary, Binary, Binary, Binary, Binary, Binary> {
	private static final Logger log = Logger.getLogger(M3RJob.class);
	/**
	 * One converter serves every getConverter call, whatever the side or rank; M3RConverter has no
	 * fields of its own.
	 */
	private M3RConverter converter = new M3RConverter();
	private MapReduceJob mrJob;
	private int jobId;
	private Partitioner<Binary, Binary> partitioner;
	private Comparator<Binary> sortComparator;
	private Comparator<Binary> groupingComparator;
	private OutputFormat<Binary, Binary> outputFormat;
	private List<InputSplit> inputSplits = new ArrayList<InputSplit>();
	/**
	 * Readers opened by openMapInput, registered through enClose under their rank and closed by
	 * closeMapInput.
	 */
	private Map<Integer, List<Closeable>> toClose = new ConcurrentHashMap<Integer, List<Closeable>>();
	/**
	 * At most one RecordWriter per reduce task id. It is created on that task's first write and
	 * taken out in closeReduceOutput.
	 */
	private Map<Integer, RecordWriter<Binary, Binary>> writers = new ConcurrentHashMap<Integer, RecordWriter<Binary, Binary>>();
	/**
	 * One progress slot per mapper rank. Each slot is written by that rank's input iterator and
	 * averaged by getMapProgress; the array stays null until setupJob builds it.
	 */
	private volatile float[] mapProgress;
	private int numberOfReducers  = 0;
	/**
	 * This is -1, or the mapper count hint while the splits are built, until setupJob sets it to
	 * the split count.
	 */
	private int numberOfMappers = -1;
	/**
	 * volatile so that a cancel() from one thread is seen by map input iterators polling it in
	 * advance.
	 */
	private volatile boolean canceled = false;
	private MapReduceSystemInfo sysInfo;
	private int numSplits;
	private Path tempFolder;
	
	/**
	 * Spill files are placed under tempFolder, so these callbacks depend on setupJob having set
	 * it.
	 */
	private final SortingParameters sortingParameters = new SortingParameters() {
		@Override
		public void deleteTmpFile(File f) {
			// A failed delete is only logged at WARN and does not stop the job.
			boolean deleted = f.delete(); 
			if (!deleted && log.isEnabledFor(Level.WARN)) {
				log.warn("Could not delete m3r temp file: " + f.getAbsolutePath());
			}
		}

		@Override
		public File tmpFile(String name) {
			log.trace("Tmp file: " + name);
			Path p = tempFolder.appendPart(name);
			File file = new File(p.asString());
			return file.getAbsoluteFile();
		}
	};

	/**
	 * Default constructor.
	 */
	public M3RJob() {
	}


	/**
	 * Constructor for M3RJob.
	 * 
	 * @param mrJob
	 * 			MapReduceJob to build M3RJob from
	 * @param sysInfo
	 * 			MapReduce System Information
	 */
	public M3RJob(MapReduceJob mrJob, MapReduceSystemInfo sysInfo) {
		this.mrJob = mrJob;
		// The job id given to tasks and contexts is this object's identity hash code.
		this.jobId = System.identityHashCode(this);
		this.sysInfo = sysInfo;
	}

	/**
	 * Return MapReduceJob
	 * 
	 * @return		The MapReduceJob this job is based on
	 */
	public MapReduceJob getMapReduceJob() {
		return mrJob;
	}

	/**
	 * Return Job Properties
	 * 
	 * @return		The job properties.
	 */
	public JobProperties getJobProperties() {
		return mrJob.getProperties();
	}

	/**
	 * Return overall mappers progress.
	 * 
	 * @return 		The progress of all mappers, expressed as a figure between 0 and 1
	 */
	public float getMapProgress() {
		// Before setupJob the array is null and progress is 0. Otherwise it is the mean of the
		// slots; for example, with 4 mappers at 1, 1, 0.5 and 0, the sum is 2.5 and the result is
		// 2.5 / 4 = 0.625.
		if (mapProgress != null) {
			float sum = 0;
			for (float p : mapProgress)
				sum += p;
			return sum / numberOfMappers;
		}
		return 0;
	}

	/**
	 * Initializes the Job and performs all startup initializations.
	 */
	public void setupJob() {
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("m3r - setupJob");
		
		PathService ps = ServiceRegistrar.get().getService(PathService.class);
		// The temp folder is <engine temp>/m3r/<execution.id>. mkdirs creates any missing parents,
		// and its result is not checked.
		tempFolder = ps.getAnalyticEngineTempPath()
			.appendPart("m3r")
			.appendPart(mrJob.getProperties().get("execution.id"))
		;
		new File(tempFolder.asString()).mkdirs();
		// set up partitioner
        Class<? extends Partitioner<? extends Binary,? extends Binary>> p = 
                mrJob.getPartitioner();
        // The partitioner is created by class name and receives the job properties through init
        // only when creation returned an instance; otherwise partitionK2 hashes keys.
        if (p != null) {
        	partitioner = 
                (Partitioner<Binary, Binary>)ClassLoadingUtils.makeInstance(Partitioner.class, p.getName());
        	if (partitioner != null)
        		partitioner.init(mrJob.getProperties());
        }
        
		//instantiate SortComparator from a String containing class name
        Class<? extends Comparator<? extends Binary>> srt =
                mrJob.getSortComparator();
        if (srt != null) {
            sortComparator = (Comparator<Binary>)ClassLoadingUtils.makeInstance(Comparator.class, srt.getName());
        }
        // Without a configured sort comparator, keys sort by Binary.compareTo, and a null first
        // key always compares as smaller.
        if (sortComparator == null) sortComparator = new Comparator<Binary>() {
			@Override
			public int compare(Binary o1, Binary o2) {
				return o1 != null ? o1.compareTo(o2) : -1;
			}};
                
        //instantiate GroupingComparator from a String containing class name
        Class<? extends Comparator<? extends Binary>> grp = 
        		mrJob.getKeyGroupingComparator();
        if (grp != null) {
            groupingComparator = (Comparator<Binary>)ClassLoadingUtils.makeInstance(Comparator.class, grp.getName());
        }
        // With no grouping comparator configured, keys group exactly as they sort.
        if (groupingComparator == null) groupingComparator = sortComparator;
        
        //instantiate OutputFormat from a String containing class name
        Class<? extends OutputFormat<? extends Binary,? extends Binary>> outputFormat =
                mrJob.getOutputFormat();
        if (outputFormat != null) {
            this.outputFormat = (OutputFormat<Binary, Binary>)ClassLoadingUtils.makeInstance(
            		OutputFormat.class, outputFormat.getName());
        }

        //collect input splits from the builders registered for each input location
        Collection<? extends LocInfo> inputs = mrJob.getInputLocations();
        M3RInputSplitBuilderRegistrar service = 
        	ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class);
        // Defaults project.temp.output.dir to the job output path before the split builders run,
        // so they can read it from the properties.
        if (mrJob.getProperties().get("project.temp.output.dir") == null)
        	mrJob.getProperties().put("project.temp.output.dir", mrJob.getOutputPath());
        try {
        	// A JobSizeMeta hint is the mapper count the split builders see (getMappersPerPlace).
            if (mrJob instanceof JobSizeMeta) {
            	Integer mappersCountHint = ((JobSizeMeta)mrJob).getMappersCountHint();
            	if (mappersCountHint != null) {
            		// While the builders run, getMappersPerPlace returns this hint, or -1 without
            		// one.
            		numberOfMappers = mappersCountHint;
            	}
            }
        	for(LocInfo in: inputs){
        		// Each input location gets its own builder. A location with no registered builder
        		// is logged at ERROR and adds no splits.
        		InputSplitBuilder<M3RJob> split = service.get(in);
        		if(split != null){
        			inputSplits.addAll(split.getInputSplits(in, this));
        		}else if(log.isEnabledFor(Level.ERROR)){
        			log.error("No M3R inputsplit has been defined for " + in);
        		}
        	}
        	
        	// A ReshapeJob may rewrite the collected split list before it is counted.
        	if (mrJob instanceof ReshapeJob) {
        		((ReshapeJob)mrJob).reshapeInputSplits(inputSplits);
        	}
        	numSplits = inputSplits.size();
        	// One mapper runs per split, as openMapInput indexes inputSplits by rank.
        	numberOfMappers = numSplits;
            
            // set the number of reducers; -1 means use the system's reduce capacity
            if (mrJob.getReducerClass() != null) {
            	// The reducer count is set only when a reducer class exists; otherwise it stays 0.
            	// A result of -1 is replaced by the system's reduce capacity.
            	numberOfReducers = mrJob.getNumberOfReducers(sysInfo);
            	if(numberOfReducers == -1){
            		numberOfReducers = sysInfo.getReduceCapacity();
            	}
            }
            // Sized from the final mapper count, so each rank from 0 to numSplits-1 has a progress
            // slot.
            mapProgress = new float[numberOfMappers];
            if (log.isEnabledFor(Level.DEBUG))
            	log.debug("Number of mappers " + numberOfMappers);
            if (log.isEnabledFor(Level.DEBUG))
            	log.debug("Number of reducers " + numberOfReducers);
            MapReduceHelpers.markAsInitialized();
        }
        catch (Exception e) {
            // Any failure while building splits or sizing the job is rethrown unchecked, so
            // setupJob declares no exception.
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Cleanup Job. Deletes the M3R temp folder.
	 */
	public void cleanupJob() {
		boolean deleted = new File(tempFolder.asString()).delete();
		if(!deleted && log.isEnabledFor(Level.WARN))
			log.warn("Could not delete M3R temp folder "+tempFolder);
	}

	public void closeMapInput(int taskId) {
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("m3r - closeMapInput");
		List<Closeable> toClose = this.toClose.get(taskId);
		if (toClose != null) {
			for (Closeable c: toClose)
				IOUtils.close(c);
		}
	}

	public void closeReduceOutput(int taskId) {
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("m3r - closeReduceOutput");
		// Removing the writer means a later write for the same task id would open a new writer.
		RecordWriter<Binary, Binary> out = writers.remove(taskId);
		// The writer is closed only when it implements Closeable; instanceof is also false when no
		// writer was ever created for this task.
		if (out instanceof Closeable)
			IOUtils.close((Closeable) out);
	}

	public Reducer<Binary, Binary, Binary, Binary> getCombiner() {
		// not implemented
		return null;
	}
	
	public Comparator<Binary> getComparator() {
		return sortComparator;
	}

	public int getFlags() {
		return 24;
	}

	public Comparator<Binary> getGroupingComparator() {
		return groupingComparator;
	}

	public Mapper<Binary, Binary, Binary, Binary> getMapper(int rank) {
		// Every call creates a new mapper task by class name, and TaskView pairs it with the rank
		// as its task id.
		Task mapper = (Task)ClassLoadingUtils.makeInstance(
				Task.class, mrJob.getMapperClass().getName());
		TaskView t = new TaskView(mapper, rank);
		return new M3RMapper(this, new M3RTask.Settings(mrJob.getUser(), mrJob.getProperties(), t, jobId));
	}

	public int getMappersPerPlace() {
		return numberOfMappers;
	}

	public Reducer<Binary, Binary, Binary, Binary> getReducer(int rank) {
		Class<? extends Task> reduceClass = mrJob.getReducerClass();
		Task reducer = null;
		// With no reducer class configured, this returns null instead of a reducer.
		if (reduceClass != null) {
			reducer = (Task)ClassLoadingUtils.makeInstance(
					Task.class, mrJob.getReducerClass().getName());
			TaskView t = new TaskView(reducer, rank);
		return new M3RReducer(mrJob, new M3RTask.Settings(mrJob.getUser(), mrJob.getProperties(), t, jobId));
		}
		return null;
	}

	public int getReducersPerPlace() {
		return numberOfReducers;
	}

	public PairIterator<Binary, Binary> openMapInput(final int rank) {
		if (log.isEnabledFor(Level.DEBUG))
			log.debug("m3r - openMapInput  " + rank);
		// The iterator is built inside the job user's scope, so the reader is created and
		// initialised as that user. Later advance calls run in whatever scope M3R calls them from.
		return UserScope.get().doWith(
				mrJob.getUser(), 
				new ThreadScope.Scope<PairIterator<Binary,Binary>>() {
					@Override
					public PairIterator<Binary, Binary> apply() {
						return new PairIterator<Binary, Binary>() {
							// rank indexes the split list directly, so it must be below the split
							// count fixed in setupJob.
							InputSplit input = inputSplits.get(rank);
							RecordReader<Binary,Binary> reader =
									(RecordReader<Binary, Binary>)ClassLoadingUtils.makeInstance(RecordReader.class, input.getRecordReaderClass());
							Pair<Binary,Binary> currentRecord;
							{
								reader.init(input, getContext(rank));
								// Registered under the rank so that closeMapInput(rank) closes
								// this reader.
								enClose(rank, reader);
							}

							@Override
							public boolean advance() {
								// After cancel() each iterator stops at its next advance and
								// reports no more input.
								if (canceled) return false;
								if(reader != null){
									// Progress is sampled before hasNext, so it reflects the
									// reader's state before this record is fetched.
									mapProgress[rank] = reader.getProgress();
									if(reader.hasNext()){
										currentRecord = reader.next();
										return true;
									}
								}
								return false;
							}

							@Override
							public Binary getKey() {
								// Before the first successful advance there is no record, and both
								// key and value are null.
								return (currentRecord != null) ? currentRecord.getKey() : null;
							}

							@Override
							public Binary getValue() {
								return (currentRecord != null) ? currentRecord.getValue() : null;
							}
						};
					}});

	}

	/**
	 * Register Closeable
	 * 
	 * @param taskId 	The ID of the task the closeable relates to
	 * @param c			The Closeable object in question
	 */
	private void enClose(int taskId, Closeable c) {
		// The list for a task id is created on its first registration.
		List<Closeable> list = toClose.get(taskId);
		if (list == null) {
			list = new ArrayList<Closeable>();
			toClose.put(taskId, list);
		}
		list.add(c);
	}

	public void openReduceOutput(int taskId) {
		//no action needed
	}

	/**
	 * Uses the configured partitioner when present. Otherwise the sign bit of the hash is cleared
	 * so the result is never negative; for example, a hash of -7 becomes 2147483641, and
	 * 2147483641 % 4 = 1.
	 */
	public int partitionK2(Binary key, Binary value, int numPartitions) {
		if (partitioner != null)
			return partitioner.getPartition(key, value, numPartitions);

		// default hash partitioning
		return (key.hashCode() & Integer.MAX_VALUE) % (numPartitions);
	}

	public void writeReduceOutput(
			final int taskId, Binary key, Binary value) {
		// With no output format, reduce output is dropped. Otherwise one RecordWriter is
		// kept per task and closed in closeReduceOutput.
		if (outputFormat != null) {
			// The writer for a task is created from the output format on that task's first write
			// and then reused.
			RecordWriter<Binary, Binary> out = writers.get(taskId);
			if (out == null) {
			// This context provides no counters and no cache files, and it reports a non-mapper
			// task with this task id.
			out = outputFormat.getRecordWriter(new TaskContext() {
				@Override
				public JobProperties getJobProperties() { return mrJob.getProperties(); }
				@Override
				public int getJobId() { return jobId; }
				@Override
				public Collection<String> getLocalCacheFiles() { return null; }
				@Override
				public Collection<String> getLocalCacheArchives() { return null; }
				@Override
				public Counter getCounter(String counterGroup, String counterName) { return null; }
				@Override
				public int getTaskId() { return taskId; }
				@Override
				public boolean isMapper() { return false; }
				@Override
				public void notifyMessage(String message, Throwable cause) {
					// A message is published only when there is a cause whose root has a localized
					// message, formatted as "message - rootMessage".
					if (cause != null) {
						String locMsg = ExceptionUtils.getRootCause(cause).getLocalizedMessage();
						if (locMsg!=null){

							String msg = message + " - " + locMsg;
							JobHelpers.publishMessage(getJobProperties(), msg);
						}
					}
				}
			});
				writers.put(taskId, out);
			}
			out.write(key, value);
		}
	}
	
	
	/**
	 * Get Context
	 * 
	 * @param taskId 		The ID of the task
	 * @return TaskContext 	The TaskContext for the specified task
	 */
	protected TaskContext getContext(final int taskId) {
		// This context is handed to map input readers in openMapInput. It provides no counters or
		// cache files and publishes messages the same way as the writer context.
		return new TaskContext() {
			@Override
			public JobProperties getJobProperties() { return mrJob.getProperties(); }
			@Override
			public int getJobId() { return jobId; }
			@Override
			public Collection<String> getLocalCacheFiles() { return null; }
			@Override
			public Collection<String> getLocalCacheArchives() { return null; }
			@Override
			public Counter getCounter(String counterGroup, String counterName) { return null; }
			@Override
			public int getTaskId() { return taskId; }
			@Override
			public boolean isMapper() { return false; }
			@Override
			public void notifyMessage(String message, Throwable cause) {
				if (cause != null) {
					String locMsg = ExceptionUtils.getRootCause(cause).getLocalizedMessage();
					if (locMsg!=null){

						String msg = message + " - " + locMsg;
						JobHelpers.publishMessage(getJobProperties(), msg);
					}
				}
			}
		};
	}
	
	/**
	 * Canceled Execution
	 */
	public void cancel() { canceled = true; }

	/**
	 * Check Execution status
	 * @return 			True if canceled, False if not
	 */
	public boolean canceled() { return canceled; }
	

	/**
	 * Inner class to support M3RMapper and Reducer creation from M3RJob
	 */
	static class TaskView{
		/**
		 * The task instance and the rank it runs as, handed to M3RMapper and M3RReducer through
		 * M3RTask.Settings.
		 */
		Task task;
		int taskId;
		public TaskView(Task task, int taskId){this.task = task; this.taskId = taskId;} 
	}

	@Override
	public SortingParameters getSortingParameters(int arg0) {
		return sortingParameters;
	}

	@Override
	public long memoryBudget() {
		// The default in-memory sort budget is 100*1024*1024 = 104,857,600 bytes.
		Long budget = Config.getLong("mmr.diskspill.threshold", 100*1024*1024L);
		return budget;
	}

	@Override
	public Converter<Binary, Binary> getConverter(boolean isMapper, int rank) {
		return converter;
	}


	@Override
	public long mapOutputBufferSize() {
		// The default buffer is 1% of the memory budget; with the default budget that is
		// 104,857,600 / 100 = 1,048,576 bytes.
		Long bufferSize = Config.getLong("mmr.diskspill.output.buffer", memoryBudget()/100L);
		return bufferSize;
	}


	@Override
	public JobDeserializer<Binary, Binary, Binary, Binary, Binary, Binary> getJobDeserializer() {
		return null;
	}


	@Override
	public byte[] serializeJob() {
		return null;
	}


	/**
	 * Return the maximum number of concurrent map tasks per place (unbounded).
	 */
	@Override
	public int getConcurrentMapTasksPerPlace() {
		// No limit is placed on concurrent map tasks per place.
		return Integer.MAX_VALUE;
	}


	@Override
	public int getConcurrentReduceTasksPerPlace() {
		// No limit is placed on concurrent reduce tasks per place.
		return Integer.MAX_VALUE;
	}

}
