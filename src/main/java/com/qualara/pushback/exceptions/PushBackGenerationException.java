package com.qualara.pushback.exceptions;

import com.qualara.utilities.i18n.LocMsg;

import java.util.Locale;

/**
 * A step that cannot follow the step before it in the data source.
 */
public class PushBackGenerationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private LocMsg locMsg;

	public PushBackGenerationException(String message) {
		super(message);
	}

	public PushBackGenerationException(LocMsg locMsg) {
		super(locMsg.getLocalizedMessage(Locale.getDefault()));
		this.locMsg = locMsg;
	}

	/** The coded message, or null when the exception was made from text. */
	public LocMsg getLocMsg() {
		return locMsg;
	}
}
