package com.qualara.ae.taclient.exception;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure of the TA client: its code and what went wrong. Not an ApiException, so the TA client
 * can catch those and hand on its own.
 */
public class TaClientApiException extends LocException {

	private static final long serialVersionUID = 1L;

	public TaClientApiException(ApplicationCode code, String message) {
		super(new LocMsg(code), message);
	}
}
