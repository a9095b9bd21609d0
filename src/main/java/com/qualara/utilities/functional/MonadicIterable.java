/*
 * Wraps an iterable so that map and filter give new lazy views that can be chained. Each view's
 * iterator pulls from the source only as it is walked, so nothing is evaluated until iteration.
 */
package com.qualara.utilities.functional;

import java.util.Iterator;

/**
 * An Iterable with a lazy map and filter.
 */
public class MonadicIterable<T> implements Iterable<T> {

	private final Iterable<T> source;

	public MonadicIterable(Iterable<T> source) {
		this.source = source;
	}

	/**
	 * f runs on each next call, so walking the result twice applies f twice per element.
	 */
	public <U> MonadicIterable<U> map(final Function1<T, U> f) {
		return new MonadicIterable<U>(new Iterable<U>() {
			public Iterator<U> iterator() {
				final Iterator<T> it = source.iterator();
				return new Iterator<U>() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public U next() {
						return f.apply(it.next());
					}
				};
			}
		});
	}

	/** The elements for which f gives true, in their order. */
	public MonadicIterable<T> filter(final Function1<T, Boolean> f) {
		return new MonadicIterable<T>(new Iterable<T>() {
			public Iterator<T> iterator() {
				final Iterator<T> it = source.iterator();
				return new Iterator<T>() {
					private T next;
					private boolean ready;

					public boolean hasNext() {
						// Looks ahead until an element passes and keeps it in next; when f gives
						// null or false, the element is dropped.
						while (!ready && it.hasNext()) {
							T t = it.next();
							if (Boolean.TRUE.equals(f.apply(t))) {
								next = t;
								ready = true;
							}
						}
						return ready;
					}

					public T next() {
						if (!hasNext()) {
							throw new java.util.NoSuchElementException();
						}
						ready = false;
						return next;
					}
				};
			}
		});
	}

	public Iterator<T> iterator() {
		return source.iterator();
	}
}
