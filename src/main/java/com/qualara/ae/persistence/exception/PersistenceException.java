package com.qualara.ae.persistence.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * A store could not do what was asked; the code tells what.
 */
public class PersistenceException extends LocException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(LocMsgId msgId, Object... args) {
		super(msgId, args);
	}

	public PersistenceException(LocMsgId msgId, Throwable cause, Object... args) {
		super(msgId, cause, args);
	}
}
