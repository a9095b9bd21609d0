package com.qualara.ae.client.exception;

import com.qualara.ae.codes.ApplicationCode;

/**
 * A failure of the consumer API: a quota reached.
 */
public class ConsumerApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public ConsumerApiException(ApplicationCode code) {
		super(code);
	}
}
