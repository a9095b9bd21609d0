package com.qualara.ae.http.exception;

/**
 * A failure of the session store, with its cause.
 */
public class SessionTerminateException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SessionTerminateException(Exception cause) {
        super(cause);
    }
}
