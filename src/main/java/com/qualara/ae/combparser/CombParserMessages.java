/*
 * Lists the parser combinators' messages, each pairing a message code with a sub-code, and names
 * this enum's own class as the bundle holding their texts.
 */
package com.qualara.ae.combparser;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the parser combinators.
 */
public enum CombParserMessages implements LocMsgId {

	EXPECTED ("AEQAE0501E", "400"),
	UNEXPECTED_INPUT ("AEQAE0502E", "400");

	private String code;
	private String subCode;

	private CombParserMessages(String code, String subCode) {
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
		// The bundle name is this enum's fully qualified class name.
		return this.getClass().getName();
	}
}
