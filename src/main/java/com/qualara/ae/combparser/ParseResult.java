package com.qualara.ae.combparser;

/**
 * The result of a parse: a {@link Success} or a {@link Failure}.
 */
public abstract class ParseResult<T> {

	public abstract boolean isFailure();

	/** The input left after the parse (for a failure, where it failed). */
	public abstract Input getNext();
}
