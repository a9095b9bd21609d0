/*
 * Holds the figures of one finished map-reduce job: its name, environment, start and end times,
 * the stats of each map and reduce task, and its named counters. All are set once in the
 * constructor and handed back unchanged by the getters.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.ae.sharedobjectmodel.stats.MapReduceJobStats;
import com.qualara.ae.sharedobjectmodel.stats.MapReduceTaskStats;

import java.util.List;
import java.util.Map;

/**
 * The statistics of a finished map-reduce job.
 */
public class MrJobStats implements MapReduceJobStats {
	private final String name;
	private final String environment;
	private final long start;
	private final long end;
	private final List<MapReduceTaskStats> mapStats;
	private final List<MapReduceTaskStats> reduceStats;
	/**
	 * Counter totals by name. This map and the two task lists are stored as the caller passed
	 * them, not copied, so later changes the caller makes show through the getters.
	 */
	private final Map<String, Long> counters;

	public MrJobStats(String name, String environment, long start, long end, List<MapReduceTaskStats> mapStats,
			List<MapReduceTaskStats> reduceStats, Map<String, Long> counters) {
		this.name = name;
		this.environment = environment;
		this.start = start;
		this.end = end;
		this.mapStats = mapStats;
		this.reduceStats = reduceStats;
		this.counters = counters;
	}

	public long getStartTime() {
		return start;
	}

	public long getEndTime() {
		return end;
	}

	public String getJobName() {
		return name;
	}

	public Iterable<MapReduceTaskStats> getMapStats() {
		return mapStats;
	}

	public Iterable<MapReduceTaskStats> getReduceStats() {
		return reduceStats;
	}

	public String getEnvironmentName() {
		return environment;
	}

	public Map<String, Long> getCounters() {
		return counters;
	}
}
