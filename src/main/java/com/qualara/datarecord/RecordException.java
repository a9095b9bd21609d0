package com.qualara.datarecord;

/** A record could not be read or written (the end of a stream of records included). */
public class RecordException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RecordException(String message, Throwable cause) {
        super(message, cause);
    }
}
