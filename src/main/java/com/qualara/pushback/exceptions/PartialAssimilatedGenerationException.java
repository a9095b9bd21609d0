package com.qualara.pushback.exceptions;

/**
 * Only the first operations of a step could be pushed back.
 */
public class PartialAssimilatedGenerationException extends PushBackGenerationException {

	private static final long serialVersionUID = 1L;

	private final int successfulOperations;

	public PartialAssimilatedGenerationException(String message, int successfulOperations) {
		super(message);
		this.successfulOperations = successfulOperations;
	}

	public int getSuccessfulOperations() {
		return successfulOperations;
	}
}
