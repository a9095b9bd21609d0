/*
 * Message ids of the ASL function library, each a code and a subcode.
 */
package com.qualara.ae.aslfunctions;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the ASL function library.
 */
public enum AslFunctionsMessages implements LocMsgId {

	CANNOT_APPLY_ON ("AEQAE0451E", "400");

	private String code;
	private String subCode;

	private AslFunctionsMessages(String code, String subCode) {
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
		// Names the bundle by this enum's fully qualified class name.
		return this.getClass().getName();
	}
}
