/*
 * Defines message identifiers that each pair a localized message code with a status subcode, and
 * registers every constant in a static map while it is built so fromCode can turn a code string
 * back into its constant. The bundle name is the enum's own class name.
 */
package com.qualara.ae.datacompressordef;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

public enum DataCompressorDefMessages implements LocMsgId
{
    UNEXPECTED_EXCEPTION("AEQAE2351E", "500"),
    COMPRESSOR_EXCEPTION("AEQAE2352E", "500"),;

    public static final String COPYRIGHT = "Example Corp Confidential " +
            "OCO Source Materials " +
            "Example Products: Data Engine " +
            "(C) Copyright Example Corp. 2013 " +
            "The source code for this program is not published or otherwise " +
            "divested of its trade secrets, " +
            "irrespective of what has been deposited with the U.S. Copyright Office.";

    /*
     * caching reverse mapping between LogEnum code strings and their enums
     */
    private static final class CodesCache
    {
        /**
         * The map sits in a nested holder class because enum constructors may not read the enum's
         * own static fields; the holder is initialized on the first put.
         */
        static HashMap<String,DataCompressorDefMessages> code2Enum =
                new HashMap<String, DataCompressorDefMessages>();
    }

    private String code;
    private String subCode;

    private DataCompressorDefMessages(String s)
    {
        this(s, null);
    }

    private DataCompressorDefMessages(String s, String subcode)
    {
        code = s;
        subCode = subcode;
        // A repeated code would make the later constant replace the earlier one here.
        CodesCache.code2Enum.put(s, this);
    }

    public String getCode()
    {
        return code;
    }

    public String getSubCode() {
      return subCode;
    }

    public String getBundleName()
    {
        return this.getClass().getName();
    }

    public static DataCompressorDefMessages fromCode(String code)
    {
        // Unknown codes yield null.
        DataCompressorDefMessages msgId = CodesCache.code2Enum.get(code);
        return msgId;
    }
}
