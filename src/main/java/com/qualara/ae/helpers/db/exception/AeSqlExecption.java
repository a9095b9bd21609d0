package com.qualara.ae.helpers.db.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A database cannot be reached or used.
 */
public class AeSqlExecption extends LocException {

	private static final long serialVersionUID = 1L;

	public AeSqlExecption(LocMsg msg) {
		super(msg);
	}
}
