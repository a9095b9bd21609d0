package com.qualara.ae.mapreduce.common;

import com.qualara.ae.security.QuotaType;
import com.qualara.ae.storagemetricsdef.StorageMetricsProvider;
import com.qualara.mapreduce.task.TaskContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Storage metrics inside a task: quotas are not checked there (the consumers' store is not at
 * hand); the space each owner's writes add is summed and counted on the job's "Storage" counters.
 */
public class MRStorageMetricsProvider implements StorageMetricsProvider {

	private final Map<String, AtomicLong> usage = new ConcurrentHashMap<String, AtomicLong>();
	private volatile TaskContext context;

	public MRStorageMetricsProvider(TaskContext context) {
		this.context = context;
	}

	public void setContext(TaskContext context) {
		this.context = context;
	}

	@Override
	public long verifyQuotas(String owner, long spaceToAdd, QuotaType... quotaTypes) {
		return usage.computeIfAbsent(owner, k -> new AtomicLong()).get() + spaceToAdd;
	}

	@Override
	public void updateDiskSpaceUsage(String owner, long spaceToAdd) {
		usage.computeIfAbsent(owner, k -> new AtomicLong()).addAndGet(spaceToAdd);
		TaskContext ctx = context;
		if (ctx != null && ctx.getCounter("Storage", owner) != null) {
			long rest = spaceToAdd;
			while (rest != (int) rest) {
				int step = rest > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
				ctx.getCounter("Storage", owner).increment(step);
				rest -= step;
			}
			ctx.getCounter("Storage", owner).increment((int) rest);
		}
	}
}
