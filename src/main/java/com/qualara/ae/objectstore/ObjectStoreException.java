/*
 * Reports object store failures as a localizable message id with its arguments, and optionally a
 * cause, all passed straight to LocException.
 */
package com.qualara.ae.objectstore;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;

/**
 * An object store operation failed.
 */
public class ObjectStoreException extends LocException {

    private static final long serialVersionUID = 1L;

    public ObjectStoreException(LocMsgId msgId, Object... args) {
        super(msgId, args);
    }

    public ObjectStoreException(LocMsgId msgId, Throwable cause, Object... args) {
        super(msgId, cause, args);
    }
}
