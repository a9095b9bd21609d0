package com.qualara.mapreduce.exceptions;

/** A map-reduce job that failed or could not be controlled. */
public class JobException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JobException(Throwable cause) {
		super(cause);
	}

	public JobException(String message) {
		super(message);
	}
}
