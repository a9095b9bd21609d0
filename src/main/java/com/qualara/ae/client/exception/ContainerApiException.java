package com.qualara.ae.client.exception;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure of the container API: a missing container, an existing path, an unreadable container.
 */
public class ContainerApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public ContainerApiException(ApplicationCode code) {
		super(code);
	}

	public ContainerApiException(ApplicationCode code, Throwable cause) {
		super(new LocMsg(code), cause);
	}

	public ContainerApiException(LocMsg msg, Throwable cause) {
		super(msg, cause);
	}
}
