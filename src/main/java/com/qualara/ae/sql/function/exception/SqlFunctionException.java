package com.qualara.ae.sql.function.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A function cannot be rendered for the arguments given.
 */
public class SqlFunctionException extends LocException {

	private static final long serialVersionUID = 1L;

	public SqlFunctionException(LocMsg msg) {
		super(msg);
	}

	@Override
	public String getLocalizedMessage() {
		return getLocMsg().getLocalizedMessage();
	}
}
