package com.qualara.ae.componentframework.exception;

/**
 * A record value the native layer wrote that could not be decoded.
 */
public class DeserializeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DeserializeException(Throwable cause) {
		super(cause);
	}
}
