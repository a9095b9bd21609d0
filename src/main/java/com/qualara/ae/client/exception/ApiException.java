/*
 * The base exception of the client APIs; it adds no state of its own. Each constructor passes
 * either a message id with arguments, or a LocMsg with a cause and optional text, on to
 * LocException.
 */
package com.qualara.ae.client.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * Base of the exceptions that the client APIs throw.
 */
public class ApiException extends LocException {

	private static final long serialVersionUID = 1L;

	public ApiException(LocMsgId msgId, Object... args) {
		super(msgId, args);
	}

	public ApiException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}

	public ApiException(LocMsg msg, String message, Throwable cause) {
		super(msg, message, cause);
	}
}
