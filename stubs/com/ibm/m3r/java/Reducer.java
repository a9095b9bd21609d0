/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

/** A reduce task: run over the pairs of its partition, sorted by key, writing to the context. */
public interface Reducer<K2, V2, K3, V3> {

	void setup(Context<K3, V3> context);

	void run(PairIterator<K2, V2> input, Context<K3, V3> context);

	void commit(Context<K3, V3> context);

	void abort(Context<K3, V3> context, Throwable cause);
}
