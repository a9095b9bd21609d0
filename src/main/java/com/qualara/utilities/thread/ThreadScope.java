package com.qualara.utilities.thread;

/**
 * A value bound to the current thread for the length of a call.
 */
public class ThreadScope<V> {

	/** The work done while the value is bound. */
	public interface Scope<T> {
		T apply();
	}

	/** Work that may throw two kinds of checked exception. */
	public interface ScopeEx2<T, E1 extends Exception, E2 extends Exception> {
		T apply() throws E1, E2;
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

	/** As {@link #doWith(Object, Scope)}, for work that throws checked exceptions. */
	public <T, E1 extends Exception, E2 extends Exception> T doWith(V v, ScopeEx2<T, E1, E2> scope) throws E1, E2 {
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
