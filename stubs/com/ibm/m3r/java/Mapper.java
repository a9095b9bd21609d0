/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

/** A map task: run over the pairs of its input, writing to the context. */
public interface Mapper<K1, V1, K2, V2> {

	void setup(Context<K2, V2> context);

	void run(PairIterator<K1, V1> input, Context<K2, V2> context);

	void commit(Context<K2, V2> context);

	void abort(Context<K2, V2> context, Throwable cause);
}
