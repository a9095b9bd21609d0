/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The failures of the tasks of one job. */
public class MultipleExceptions extends RuntimeException implements Iterable<Throwable> {

	private static final long serialVersionUID = 1L;

	private final List<Throwable> causes;

	public MultipleExceptions(List<Throwable> causes) {
		super(causes.isEmpty() ? null : causes.get(0).toString(), causes.isEmpty() ? null : causes.get(0));
		this.causes = new ArrayList<Throwable>(causes);
	}

	@Override
	public Iterator<Throwable> iterator() {
		return causes.iterator();
	}
}
