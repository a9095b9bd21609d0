/*
 * Wraps a value that may be absent.
 */
package com.qualara.ae.combparser;

/**
 * An optional parse result.
 */
public class Opt<T> {

	private final T value;
	/**
	 * This flag is separate from the value, so Opt.of(null) is present while empty() is absent.
	 */
	private final boolean empty;

	private Opt(T value, boolean empty) {
		this.value = value;
		this.empty = empty;
	}

	public static <T> Opt<T> of(T value) {
		return new Opt<T>(value, false);
	}

	public static <T> Opt<T> empty() {
		return new Opt<T>(null, true);
	}

	public boolean isEmpty() {
		return empty;
	}

	public T get() {
		// On an empty Opt this returns null rather than throwing, so check isEmpty first.
		return value;
	}
}
