package com.qualara.ae.asl.exception;

import com.qualara.ae.combparser.Failure;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A compilation that failed: a parse failure, a type error or an error while generating code.
 */
public class CompilerException extends LocException {

	private static final long serialVersionUID = 1L;

	private final transient Failure<?> failure;

	public CompilerException(LocMsg msg) {
		super(msg);
		this.failure = null;
	}

	public CompilerException(LocMsg msg, Throwable cause) {
		super(msg, cause);
		this.failure = null;
	}

	public CompilerException(LocMsg msg, Failure<?> failure) {
		super(msg);
		this.failure = failure;
	}

	public Failure<?> getFailure() {
		return failure;
	}

	/** The message, with where the failure or the term at fault is in the program text. */
	public String explain() {
		String where = null;
		if (failure != null && failure.getNext() != null) {
			where = failure.getNext().toString();
		} else if (getCause() instanceof EvaluationException) {
			where = ((EvaluationException) getCause()).getLineInfo();
		}
		return where == null ? getMessage() : getMessage() + " at " + where;
	}
}
