/*
 * Holds execution results in a private list and exposes them through iteration and close. The
 * constructor copies the given results into that list. The iterator reads the list in order and
 * refuses removal. close passes each result that is Closeable to IOUtils.close.
 */
package com.qualara.ae.client.meta;

import com.qualara.utilities.io.IOUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ExecutionResults implements Iterable<ExecutionResult>, Closeable {
	
	private List<ExecutionResult> results = new ArrayList<ExecutionResult>();
	
	public ExecutionResults (Collection<ExecutionResult> results) {
		// Copies into its own list, so later changes to the passed collection do not affect it,
		// and a null collection throws.
		this.results.addAll(results);
	}
	
	@Override
	public String toString() {
		return "ExecutionResults [results=" + results + "]";
	}

	@Override
	public Iterator<ExecutionResult> iterator() { // Read only iterator: cannot call remove on this.
		final Iterator<ExecutionResult> iterator = this.results.iterator();
		return new Iterator<ExecutionResult>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}
			@Override
			public ExecutionResult next() {
				return iterator.next();
			}
			@Override
			public void remove() {
				// Removal is refused so callers cannot change the held results while iterating.
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Close all Closeable results in this ExecutionResults
	 */
	@Override
	public void close() {
		for (ExecutionResult result : results) {
			if (result instanceof Closeable) {
				IOUtils.close((Closeable)result);
			}
		}
	}
}
