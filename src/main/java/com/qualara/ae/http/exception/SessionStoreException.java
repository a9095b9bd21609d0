package com.qualara.ae.http.exception;

/**
 * A failure of the session store, with its cause.
 */
public class SessionStoreException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SessionStoreException(Exception cause) {
        super(cause);
    }
}
