/*
 * Wraps an IOException, or any Throwable with the first constructor, as its cause so that it can
 * pass unchecked through callers.
 */
package com.qualara.utilities.io;

import java.io.IOException;

/**
 * Unchecked wrapper of an {@link IOException}.
 */
public class RuntimeIOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RuntimeIOException(Throwable cause) {
        super(cause);
    }

    public RuntimeIOException(IOException cause) {
        super(cause);
    }

    public RuntimeIOException(String message, IOException cause) {
        super(message, cause);
    }
}
