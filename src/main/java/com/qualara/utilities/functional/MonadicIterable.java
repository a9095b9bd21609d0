package com.qualara.utilities.functional;

import java.util.Iterator;

/**
 * An Iterable with a lazy map.
 */
public class MonadicIterable<T> implements Iterable<T> {

	private final Iterable<T> source;

	public MonadicIterable(Iterable<T> source) {
		this.source = source;
	}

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

	public Iterator<T> iterator() {
		return source.iterator();
	}
}
