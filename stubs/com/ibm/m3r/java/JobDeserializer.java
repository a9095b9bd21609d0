/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

/** Makes a job again from its serialized form (for jobs sent to other places). */
public interface JobDeserializer<K1, V1, K2, V2, K3, V3> {

	Job<K1, V1, K2, V2, K3, V3> deserializeJob(byte[] bytes);
}
