package com.qualara.ae.client.remote;

/**
 * A request that did not reach the server or got no answer; the cause tells why (an
 * {@code HttpException} for a failed exchange).
 */
public class RemoteException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RemoteException(Throwable cause) {
		super(cause);
	}
}
