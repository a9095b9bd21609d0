/*
 * Localized message ids for HTTP and I/O failures while reading map services, raised by Get and
 * MapServiceMetaData. Each carries a code, a sub code and a bundle named after this enum's class.
 */
package com.qualara.ae.esri.metastore.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the map-service metastore.
 */
public enum Messages implements LocMsgId {

    OCCUR_HTTP_EXCEPTION ("AEQAE2621E", "500"),
    OCCUR_IO_EXCEPTION ("AEQAE2622E", "500");

    private String code;
    private String subCode;

    private Messages(String code, String subCode) {
        this.code = code;
        this.subCode = subCode;
    }

    public String getCode() {
        return code;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getBundleName() {
        return this.getClass().getName();
    }
}
