package com.qualara.ae.client.exception;

import com.qualara.ae.codes.ApplicationCode;

/**
 * A security failure reported by the client APIs: an invalid consumer, a missing permission.
 */
public class SecurityApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public SecurityApiException(ApplicationCode code) {
		super(code);
	}
}
