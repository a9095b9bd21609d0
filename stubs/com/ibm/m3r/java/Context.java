/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

/** Where a task writes its output pairs (which it must not change afterwards) and counts. */
public interface Context<K, V> {

	void writeImmutable(K key, V value);

	void incrCounter(String name, int amount);
}
