/*
 * A localized file system failure whose message id serves as the error code; getError reads that
 * id back from the localized message.
 */
package com.qualara.ae.filesystem.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * A file system operation failed; {@link #getError()} tells why.
 */
public class FileSystemException extends LocException {

    private static final long serialVersionUID = 1L;

    public FileSystemException(LocMsgId error, Object... args) {
        super(error, args);
    }

    public FileSystemException(LocMsgId error, Throwable cause, Object... args) {
        super(error, cause, args);
    }

    public LocMsgId getError() {
        return getLocMsg().getMsgId();
    }
}
