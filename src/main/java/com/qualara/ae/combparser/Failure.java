package com.qualara.ae.combparser;

import com.qualara.utilities.i18n.LocMsg;

/**
 * A failed parse, with its message and the input where it failed. Alternatives are tried after
 * a Failure.
 */
public class Failure<T> extends ParseResult<T> {

	private final LocMsg msg;
	private final Input at;

	public Failure(LocMsg msg, Input at) {
		this.msg = msg;
		this.at = at;
	}

	public LocMsg getMsg() {
		return msg;
	}

	@Override
	public Input getNext() {
		return at;
	}

	@Override
	public boolean isFailure() {
		return true;
	}

	@SuppressWarnings("unchecked")
	public <U> Failure<U> cast() {
		return (Failure<U>) this;
	}

	@Override
	public String toString() {
		return msg + (at == null ? "" : " (" + at + ")");
	}
}
