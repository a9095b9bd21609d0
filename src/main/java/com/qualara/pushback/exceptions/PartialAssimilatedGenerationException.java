/*
 * A push-back generation failure that also records how many operations of the step went through
 * before it failed.
 */
package com.qualara.pushback.exceptions;

import com.qualara.utilities.i18n.LocMsg;

/**
 * Only the first operations of a step could be pushed back.
 */
public class PartialAssimilatedGenerationException extends PushBackGenerationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given with no range check; callers read it through the getter to know where the
	 * step stopped.
	 */
	private final int successfulOperations;

	public PartialAssimilatedGenerationException(String message, int successfulOperations) {
		super(message);
		this.successfulOperations = successfulOperations;
	}

	public PartialAssimilatedGenerationException(LocMsg locMsg, int successfulOperations) {
		super(locMsg);
		this.successfulOperations = successfulOperations;
	}

	public int getSuccessfulOperations() {
		return successfulOperations;
	}
}
