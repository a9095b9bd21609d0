/*
 * Localized message ids of the Spark output code, each pairing a message code with a subcode; the
 * bundle name is the enum's class name.
 */
package com.qualara.ae.spark.io.i18n;

import com.qualara.utilities.i18n.LocMsgId;

public enum Messages implements LocMsgId {

	NO_SUPPORT_OUTPUT_FORMAT ("AEQAE5311E", "400");

	private String code;
	private String subCode;

	private Messages(String code, String subCode) {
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

	public String getBundleName() {
		return this.getClass().getName();
	}
}
