/*
 * A localized exception, built from a message, signalling that SQL text cannot be generated.
 */
package com.qualara.ae.sql.exception;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * SQL text cannot be generated.
 */
public class SqlGenxception extends LocException {

    private static final long serialVersionUID = 1L;

    public SqlGenxception(LocMsg msg) {
        super(msg);
    }
}
