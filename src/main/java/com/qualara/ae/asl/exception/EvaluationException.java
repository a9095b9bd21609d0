package com.qualara.ae.asl.exception;

import com.qualara.ae.asl.compiler.terms.Term;
import com.qualara.ae.combparser.Input;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * An error found while checking or evaluating an ASL term; it may name the term at fault.
 */
public class EvaluationException extends LocException {

	private static final long serialVersionUID = 1L;

	private transient Term badTerm;

	public EvaluationException(LocMsg msg) {
		super(msg);
	}

	public EvaluationException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}

	public EvaluationException(LocMsgId msgId) {
		super(new LocMsg(msgId));
	}

	/** Records the term at fault (the first one recorded is kept) and returns this exception. */
	public EvaluationException setBadTerm(Term term) {
		if (badTerm == null) {
			badTerm = term;
		}
		return this;
	}

	public Term getBadTerm() {
		return badTerm;
	}

	/** Where the term at fault starts ("line l, column c"), or null when unknown. */
	public String getLineInfo() {
		Input in = badTerm == null ? null : badTerm.getStartInput();
		return in == null ? null : in.toString();
	}
}
