package com.qualara.ae.http.exception;

/**
 * The session's user may not do what the request asks.
 */
public class SessionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }
}
