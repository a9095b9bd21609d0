/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** The counters of a job and how far its reduce phase has got. */
public class Counters {

	private final Map<String, Long> values = new TreeMap<String, Long>();
	private volatile float reduceProgress;

	public synchronized void incr(String name, long amount) {
		Long v = values.get(name);
		values.put(name, (v == null ? 0L : v) + amount);
	}

	public void setReduceProgress(float progress) {
		reduceProgress = progress;
	}

	public float estimateReduceProgress() {
		return reduceProgress;
	}

	public synchronized PairIterator<String, Long> pairIterator() {
		final Iterator<Map.Entry<String, Long>> it = new TreeMap<String, Long>(values).entrySet().iterator();
		return new PairIterator<String, Long>() {
			Map.Entry<String, Long> cur;

			public boolean advance() {
				cur = it.hasNext() ? it.next() : null;
				return cur != null;
			}

			public String getKey() {
				return cur.getKey();
			}

			public Long getValue() {
				return cur.getValue();
			}
		};
	}
}
