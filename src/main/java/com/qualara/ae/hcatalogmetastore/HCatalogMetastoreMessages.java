/*
 * Message ids for HCatalog metastore failures, each pairing a message code with a numeric subcode:
 * 500 when the metastore cannot be reached, 404 when a table cannot be found.
 */
package com.qualara.ae.hcatalogmetastore;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the HCatalog metastore browsing.
 */
public enum HCatalogMetastoreMessages implements LocMsgId {

    CANNOT_ACCESS_HCATALOG ("AEQAE2701E", "500"),
    CANNOT_FIND_HCATALOG_TABLE ("AEQAE2702E", "404");

    private String code;
    private String subCode;

    private HCatalogMetastoreMessages(String code, String subCode) {
        this.code = code;
        this.subCode = subCode;
    }

    public String getCode() {
        return code;
    }

    public String getSubCode() {
        return subCode;
    }

    /**
     * Every constant gives this enum's fully qualified class name as its bundle name.
     */
    public String getBundleName() {
        return this.getClass().getName();
    }
}
