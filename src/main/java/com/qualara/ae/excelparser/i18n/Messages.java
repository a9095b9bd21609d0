package com.qualara.ae.excelparser.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the Excel parser.
 */
public enum Messages implements LocMsgId
{
    /** The input is not an Excel workbook (neither .xls nor .xlsx), or its records are damaged. */
    AEQAE0063E("AEQAE0063E", "400");

    private final String code;
    private final String subCode;

    private Messages(String code, String subCode)
    {
        this.code = code;
        this.subCode = subCode;
    }

    @Override
    public String getCode()
    {
        return code;
    }

    @Override
    public String getSubCode()
    {
        return subCode;
    }

    @Override
    public String getBundleName()
    {
        return this.getClass().getName();
    }
}
