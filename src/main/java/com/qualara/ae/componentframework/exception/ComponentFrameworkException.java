/*
 * The bridge's exception, carrying a localized message and optionally its cause; CFUnpacker throws
 * it with FAIL_TO_UNPACK around an IOException.
 */
package com.qualara.ae.componentframework.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure of the component framework bridge.
 */
public class ComponentFrameworkException extends LocException {

	private static final long serialVersionUID = 1L;

	public ComponentFrameworkException(LocMsg msg) {
		super(msg);
	}

	public ComponentFrameworkException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}
}
