package com.qualara.ae.client.exception;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A failure of the file API: invalid offsets, an unsupported compression.
 */
public class FileApiException extends ApiException {

	private static final long serialVersionUID = 1L;

	public FileApiException(ApplicationCode code) {
		super(code);
	}

	public FileApiException(ApplicationCode code, Throwable cause) {
		super(new LocMsg(code), cause);
	}
}
