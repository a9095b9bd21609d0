/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

import java.io.File;

/** Temporary files of a sort that goes to disk. */
public interface SortingParameters {

	File tmpFile(String name);

	void deleteTmpFile(File file);
}
