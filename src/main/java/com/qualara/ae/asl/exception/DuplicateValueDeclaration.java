/*
 * Reports a second declaration of a value name and keeps that name so callers can read it back.
 */
package com.qualara.ae.asl.exception;

import com.qualara.utilities.i18n.LocMsg;

/**
 * Two values declared with one name.
 */
public class DuplicateValueDeclaration extends EvaluationException {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * The message is rebuilt from msg's id with name as its only argument, and any arguments msg
	 * already carried are dropped.
	 */
	public DuplicateValueDeclaration(LocMsg msg, String name) {
		super(new LocMsg(msg.getMsgId(), name));
		this.name = name;
	}

	public String getValueName() {
		return name;
	}
}
