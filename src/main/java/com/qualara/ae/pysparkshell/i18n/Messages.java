/*
 * Localized message ids of the python shell: each constant pairs a message code with a sub-code,
 * and its texts are looked up in the bundle named after this enum's class.
 */
package com.qualara.ae.pysparkshell.i18n;

import com.qualara.utilities.i18n.LocMsgId;

public enum Messages implements LocMsgId {

	NO_EXECUTABLE ("AEQAE5301W", "500"),
	ERROR_EXECUTING_SCRIPT ("AEQAE5302E", "500");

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
