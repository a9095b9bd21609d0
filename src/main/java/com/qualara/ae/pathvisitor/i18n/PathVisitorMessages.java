package com.qualara.ae.pathvisitor.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of a malformed glob; the arguments are the glob and the index of the fault.
 */
public enum PathVisitorMessages implements LocMsgId {
    INVALID_GROUP("AEQPV0001E"),
    INVALID_PATTERN("AEQPV0002E"),
    INVALID_RANGE("AEQPV0003E");

    private final String code;

    PathVisitorMessages(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getSubCode() {
        return "400";
    }

    public String getBundleName() {
        return getClass().getName();
    }
}
