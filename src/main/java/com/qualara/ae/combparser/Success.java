package com.qualara.ae.combparser;

/**
 * A successful parse: the value, the input it started at and the input left after it.
 */
public class Success<T> extends ParseResult<T> {

	private final T value;
	private final Input start;
	private final Input next;

	public Success(T value, Input start, Input next) {
		this.value = value;
		this.start = start;
		this.next = next;
	}

	public T get() {
		return value;
	}

	public Input getStart() {
		return start;
	}

	@Override
	public Input getNext() {
		return next;
	}

	@Override
	public boolean isFailure() {
		return false;
	}
}
