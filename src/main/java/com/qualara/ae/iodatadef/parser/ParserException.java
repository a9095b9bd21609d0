package com.qualara.ae.iodatadef.parser;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

/** The input or the settings of a parser are wrong. */
public class ParserException extends LocException {

    private static final long serialVersionUID = 1L;

    public ParserException(LocMsg locMsg) {
        super(locMsg);
    }

    public ParserException(LocMsg locMsg, Throwable cause) {
        super(locMsg, cause);
    }

    public ParserException(Throwable cause) {
        super(new LocMsg(DataParserDefMessages.UNEXPECTED_EXCEPTION, String.valueOf(cause)), cause);
    }
}
