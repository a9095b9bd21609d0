package com.qualara.utilities.thread;

/**
 * A value bound to the current thread for the length of a call.
 */
public class ThreadScope<V> {

	/** The work done while the value is bound. */
	public interface Scope<T> {
		T apply();
	}

	private final ThreadLocal<V> value = new ThreadLocal<V>();

	/** Binds value to this thread, runs scope, then restores what was bound before. */
	public <T> T doWith(V v, Scope<T> scope) {
		V previous = value.get();
		value.set(v);
		try {
			return scope.apply();
		} finally {
			if (previous == null) {
				value.remove();
			} else {
				value.set(previous);
			}
		}
	}

	/** The value bound to this thread, or null. */
	public V getValue() {
		return value.get();
	}
}
