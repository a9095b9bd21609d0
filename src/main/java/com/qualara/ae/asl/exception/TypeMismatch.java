/*
 * Reports a type error whose message takes the expected and the found type names as its two
 * arguments.
 */
package com.qualara.ae.asl.exception;

import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * Two types that do not fit together.
 */
public class TypeMismatch extends EvaluationException {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument order matters: expected fills the first message slot, found the second.
	 */
	public TypeMismatch(LocMsgId msgId, String expected, String found) {
		super(new LocMsg(msgId, expected, found));
	}
}
