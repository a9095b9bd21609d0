/*
 * Gives map-reduce task code its job properties, task id, counters and log messages while it runs
 * inside a Spark partition. No counter values are kept locally: each increment adds a single-entry
 * map keyed "group:name" to the accumulator passed in.
 */
package com.qualara.ae.spark.utils;

import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.task.Counter;
import com.qualara.mapreduce.task.TaskContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.spark.Accumulator;

/**
 * The context of a task run inside a Spark partition: counters go to the job's accumulator as
 * "group:name" entries.
 */
public class SparkTaskContext implements TaskContext {
    private static final Logger log = Logger.getLogger(SparkTaskContext.class);

    private final Accumulator<Map<String, Integer>> accumulator;
    private final int taskId;
    private final JobProperties props;

    public SparkTaskContext(Accumulator<Map<String, Integer>> accumulator, int taskId, JobProperties props) {
        this.accumulator = accumulator;
        this.taskId = taskId;
        this.props = props;
    }

    @Override
    public JobProperties getJobProperties() {
        return props;
    }

    @Override
    public int getJobId() {
        // The job id comes from the "job.id" property and is 0 when that property is unset.
        return props.getInt("job.id", 0);
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public boolean isMapper() {
        // Every task reports itself as a non-mapper, and no distributed-cache files or archives
        // are offered.
        return false;
    }

    @Override
    public Collection<String> getLocalCacheFiles() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getLocalCacheArchives() {
        return Collections.emptyList();
    }

    @Override
    public Counter getCounter(String counterGroup, String counterName) {
        // The key is built once per counter, so getCounter("rows", "out").increment(5) adds
        // {"rows:out"=5}. With a null accumulator, increments are dropped.
        final String key = counterGroup + ":" + counterName;
        return new Counter() {
            @Override
            public void increment(int size) {
                if (accumulator != null) {
                    accumulator.add(Collections.singletonMap(key, size));
                }
            }
        };
    }

    @Override
    public void notifyMessage(String message, Throwable cause) {
        // The level check skips building the message string when INFO is disabled.
        if (log.isEnabledFor(Level.INFO)) {
            log.info("Task " + taskId + ": " + message, cause);
        }
    }
}
