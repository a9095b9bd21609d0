/*
 * DPJob describes a map-reduce job that runs ComputingMapper for the map tasks and
 * ComputingReducer for the reduce tasks. Callers configure it through the shared properties object
 * and the setters for output path, resources, input locations and mapper-count hint. A non-empty
 * "sort.fields.list" property switches three settings together: the map output key class, the
 * grouping comparator and the partitioner. Progress reported by the framework is blended into a
 * single figure and forwarded to the tracker given at construction.
 */
package com.qualara.ae.dataparallel.job;

import com.qualara.ae.dataparallel.job.computing.ComputingMapper;
import com.qualara.ae.dataparallel.job.computing.ComputingReducer;
import com.qualara.ae.dataparallel.sort.DPSortPartitioner;
import com.qualara.ae.executionshelldef.ExecutionProgress;
import com.qualara.ae.executionshelldef.ExecutionTracker;
import com.qualara.ae.mapreduce.common.DualKey;
import com.qualara.ae.mapreduce.common.MapReduceHelpers;
import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.ae.mapreduce.common.sort.SortKeyGroupingComparator;
import com.qualara.ae.orchestrator.mapreduce.SizeableMapReduceJob;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.JobResources;
import com.qualara.mapreduce.job.Partitioner;
import com.qualara.mapreduce.output.OutputFormat;
import com.qualara.mapreduce.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DPJob extends SizeableMapReduceJob {
	
	private static final Logger log = Logger.getLogger(DPJob.class);

	/**
	 * Created once in the constructor and returned by reference from getProperties, so callers
	 * change it in place; getName and the three sort switches read it on every call.
	 */
	private JobProperties properties;
	
	private JobResources resources;
	
	/**
	 * Job output root path
	 */
	private String outputPath;
	/**
	 * Input locations
	 */
	private List<LocInfo> inputLocations;
	/**
	 * Name of this job
	 */
	private String name;
	
	/**
	 * Keeps track that client knows about.
	 */
	private ExecutionTracker tracker;

	/**
	 * Boxed so it can be null when no hint was set; it is returned exactly as stored.
	 */
	private Integer mapCount;
	
	
	private User user;
	
	/**
	 * Properties and inputLocations start empty, while resources, outputPath and mapCount stay
	 * null until their setters are called.
	 */
	public DPJob(User user, String name, ExecutionTracker tracker) {
		properties = new JobProperties();
		inputLocations = new ArrayList<LocInfo>();
		this.name = name;
		this.tracker = tracker;
		this.user = user;
	}
	
	public User getUser() {
		return user;
	}
	
	@Override
	public String getName() {
		// Uses the "ae.consumer" and "ae.user.name" properties, falling back to "consumer" and
		// "user" when they are absent, together with the constructor's name.
		return MapReduceHelpers.jobName(properties.get("ae.consumer", "consumer"), 
				properties.get("ae.user.name", "user"), name);
	}
	
	public String getOutputPath() {
		return outputPath;
	}
	
	@Override
	public int getNumberOfReducers(MapReduceSystemInfo sysInfo) {
		// Returns -1 whatever sysInfo holds; the argument is not consulted.
		return -1;
	}
	
	@Override
	public JobProperties getProperties() {
		return properties;
	}
	
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	public JobResources getResources() {
		return resources;
	}
	
	public void setResources(JobResources resources) {
		this.resources = resources;
	}
	
	@Override
	public void onProgress(final float mapperProgress, final float reducerProgress) {
		// The guard avoids building the message string when debug logging is off.
		if (log.isEnabledFor(Level.DEBUG)) {
			log.debug("Progress: " + mapperProgress + " / "+ reducerProgress);
		}
		tracker.notifyProgress(new ExecutionProgress() {
			
			@Override
			public float getPercent() {
				// Map progress weighs 70% and reduce progress 30%; for example, map 1.0 and reduce
				// 0.5 give 0.7 + 0.15 = 0.85, computed from the captured finals on each call.
				return 0.7f*mapperProgress + 0.3f*reducerProgress;
			}
		});
	}
	
	@Override
	public Class<OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat() {
		return null;
	}

	@Override
	public Class<? extends Task> getMapperClass() {
		return ComputingMapper.class;
	}

	@Override
	public Class<? extends Task> getReducerClass() {
		return ComputingReducer.class;
	}

	@Override
	public Class<? extends Binary> getMapOutputKeyClass() {
		// A missing property defaults to "", which is treated the same as listing no sort fields
		// and so yields plain DualKey keys.
		String sortingFields = properties.get("sort.fields.list", "");
        if (sortingFields.isEmpty()) {
        	return DualKey.class;
        } else {
        	return DualSortableBinRecord.class;
        }
	}

	@Override
	public Class<? extends Binary> getMapOutputValueClass() {
		return BinRecord.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputKeyClass() {
		return Text.class;
	}

	@Override
	public Class<? extends Binary> getReducerOutputValueClass() {
		return BinRecord.class;
	}

	@Override
	public Class<? extends Comparator<DualKey>> getSortComparator() {
		return null;
	}
	
	@Override
	public Class<? extends Comparator<? extends Binary>> getKeyGroupingComparator() {
		// This checks the same property as getMapOutputKeyClass, so SortKeyGroupingComparator is
		// set exactly when DualSortableBinRecord keys are in use.
		String sortingFields = properties.get("sort.fields.list", "");
        if (sortingFields.isEmpty()) {
        	return null;
        } else {
        	return SortKeyGroupingComparator.class;
        }
	}
	
	@Override
	public void addInputLocations(Collection<LocInfo> inputFiles) {
		// Appends to the existing list, so repeated calls accumulate and duplicate locations are
		// kept.
		this.inputLocations.addAll(inputFiles);
	}
	
	@Override
	public Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner() {
		String sortingFields = properties.get("sort.fields.list", "");
        if (sortingFields.isEmpty()) {
        	return null;
        } else {
        	// DPSortPartitioner is likewise chosen only when sort fields are listed, which keeps
        	// it paired with the sortable key class.
        	return DPSortPartitioner.class;
        }
	}
	
	@Override
	public Integer getMappersCountHint() {
		return mapCount;
	}
	
	public void setMappersCountHint(Integer mapCount) {
		this.mapCount = mapCount;
	}
	
	@Override
	public Collection<LocInfo> getInputLocations() {
		// Returns the live list, so changes a caller makes to it alter the job's inputs.
		return inputLocations;
	}
}
