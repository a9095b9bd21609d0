package com.qualara.mapreduce.job;

import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.MapReduceSystemInfo;
import com.qualara.mapreduce.output.OutputFormat;
import com.qualara.mapreduce.task.Task;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** A map-reduce job: its input, its tasks and the classes its pairs are made of. */
public interface MapReduceJob {

	String getName();

	User getUser();

	JobProperties getProperties();

	JobResources getResources();

	void setResources(JobResources resources);

	String getOutputPath();

	Collection<LocInfo> getInputLocations();

	default void addInputLocations(Collection<LocInfo> locations) {
		getInputLocations().addAll(locations);
	}

	default void addInputPaths(List<LocInfo> locations) {
		addInputLocations(locations);
	}

	/** The number of reducers; -1 for as many as the system's reduce capacity. */
	int getNumberOfReducers(MapReduceSystemInfo sysInfo);

	void onProgress(float mapperProgress, float reducerProgress);

	Class<? extends OutputFormat<? extends Binary, ? extends Binary>> getOutputFormat();

	Class<? extends Task> getMapperClass();

	Class<? extends Task> getReducerClass();

	Class<? extends Binary> getMapOutputKeyClass();

	Class<? extends Binary> getMapOutputValueClass();

	Class<? extends Binary> getReducerOutputKeyClass();

	Class<? extends Binary> getReducerOutputValueClass();

	Class<? extends Comparator<? extends Binary>> getSortComparator();

	Class<? extends Comparator<? extends Binary>> getKeyGroupingComparator();

	Class<? extends Partitioner<? extends Binary, ? extends Binary>> getPartitioner();

	/** The director's plan the job runs; none for a job that no plan made. */
	default ExecutionPlan getAFExecutionPlan() {
		return null;
	}

	/** Whether a runner may keep the job's results for a later run of the same job. */
	default boolean canCacheResults() {
		return false;
	}
}
