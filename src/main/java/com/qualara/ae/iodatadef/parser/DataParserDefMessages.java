package com.qualara.ae.iodatadef.parser;

import com.qualara.utilities.i18n.LocMsgId;

/** Messages of the parsers' settings checks; texts in the bundle of the same name. */
public enum DataParserDefMessages implements LocMsgId {

    INVALID_WORKSHEET_INDEX("AEQAE2361E", "400"),
    INVALID_WORKSHEET_NAME("AEQAE2362E", "400"),
    INVALID_WORKSHEET("AEQAE2363E", "400"),
    INVALID_RANGE("AEQAE2364E", "400"),
    UNEXPECTED_EXCEPTION("AEQAE2365E", "500");

    private final String code;
    private final String subCode;

    private DataParserDefMessages(String code, String subCode) {
        this.code = code;
        this.subCode = subCode;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getSubCode() {
        return subCode;
    }

    @Override
    public String getBundleName() {
        return getClass().getName();
    }
}
