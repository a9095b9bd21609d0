/*
 * Enumerates this module's localized message ids, each pairing a code with a subcode, and keeps a
 * code-to-constant map so fromCode can turn a code string back into its constant.
 */
package com.qualara.ae.datacompressordef;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/**
 * See {@link com.qualara.utilities.i18n.LocException} for fields and descriptions.
 */
public enum DataCompressorDefMessages implements LocMsgId {

	UNEXPECTED_EXCEPTION ("AEQAE2381E", "500"),
	COMPRESSOR_EXCEPTION ("AEQAE2382E", "500");	


    public static final String COPYRIGHT = "Examplecorp Confidential OCO Source Materials " 
        + "Examplecorp Statworks Products: Analytic Server (C) Copyright Examplecorp Corp. 2013 "
        + "The source code for this program is not published or otherwise divested of " 
        + "its trade secrets, irrespective of what has been deposited with the " 
        + "U.S. Copyright Office.";

   /**
    * The map sits in a nested holder class because an enum constructor cannot read the enum's own
    * non-constant static fields; the holder is initialized on first use inside the constructor.
    */
   private static final class CodesCache {
       static HashMap<String, DataCompressorDefMessages> code2Enum = new HashMap<String, DataCompressorDefMessages>();
   }

   private String code;
   private String subCode;
   
   private DataCompressorDefMessages(String code) {
       this(code, null);
   }
   
   private DataCompressorDefMessages(String code, String subCode) {
       this.code = code;
       this.subCode = subCode;
       CodesCache.code2Enum.put(code, this);
   }
   
   @Override
   public String getCode() {
       return code;
   }
   
   @Override
   public String getSubCode() {
       return subCode;
   }

    public String getBundleName() {
        return this.getClass().getName();
    }
    
    /**
     * Returns null for a code no constant registered; if two constants shared a code, the map
     * would keep only the last one put.
     */
    public static DataCompressorDefMessages fromCode(String code) {
        DataCompressorDefMessages msgId = CodesCache.code2Enum.get(code);
        return msgId;
    }
}
