package com.qualara.ae.http.exception;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/**
 * A request that cannot be served; the dispatcher answers it with its message as a JSON error.
 */
public class HTTPException extends LocException {
    private static final long serialVersionUID = 1L;

    public HTTPException(LocMsg msg, Throwable cause) {
        super(msg, cause);
    }

    public HTTPException(ApplicationCode code, Throwable cause) {
        super(new LocMsg(code), cause);
    }
}
