package com.qualara.ae.client.exception;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure of the analytic API: an unknown execution, a missing history, a refused cancel.
 */
public class AnalyticApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public AnalyticApiException(ApplicationCode code) {
		super(code);
	}

	public AnalyticApiException(ApplicationCode code, String arg) {
		super(code, arg);
	}

	public AnalyticApiException(LocMsg msg) {
		super(msg, null);
	}

	public AnalyticApiException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}

	public AnalyticApiException(ApplicationCode code, Throwable cause) {
		super(new LocMsg(code), cause);
	}

	public AnalyticApiException(ApplicationCode code, String message, Throwable cause) {
		this(new LocMsg(code), message, cause);
	}

	/** With the server's message (remote client). */
	public AnalyticApiException(LocMsg msg, String message, Throwable cause) {
		super(msg, message, cause);
	}
}
