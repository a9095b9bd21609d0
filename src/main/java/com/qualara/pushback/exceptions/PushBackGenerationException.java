package com.qualara.pushback.exceptions;

/**
 * A step that cannot follow the step before it in the data source.
 */
public class PushBackGenerationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PushBackGenerationException(String message) {
		super(message);
	}
}
