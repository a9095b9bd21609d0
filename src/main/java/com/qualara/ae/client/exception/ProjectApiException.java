package com.qualara.ae.client.exception;

import com.qualara.ae.codes.ApplicationCode;

/**
 * A failure of the project API: an unknown project.
 */
public class ProjectApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public ProjectApiException(ApplicationCode code, String arg) {
		super(code, arg);
	}
}
