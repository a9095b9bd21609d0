package com.qualara.ae.http.exception;

/**
 * A failure of the session store, with its cause.
 */
public class SessionLoadException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SessionLoadException(Exception cause) {
        super(cause);
    }
}
