package com.qualara.utilities.perf;

import com.qualara.utilities.functional.Function0;

/** Times a piece of work: {@link #run} returns its result, {@link #getElapsedTime} how long it took (ms). */
public class TimeQuantifier {

	private long elapsed;

	public <T> T run(Function0<T> work) {
		long start = System.currentTimeMillis();
		try {
			return work.apply();
		} finally {
			elapsed = System.currentTimeMillis() - start;
		}
	}

	public long getElapsedTime() {
		return elapsed;
	}
}
