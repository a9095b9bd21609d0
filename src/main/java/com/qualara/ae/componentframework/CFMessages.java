/*
 * Message ids of the component framework bridge. Each one pairs a message code with a sub-code.
 * The bundle name is the enum's fully qualified class name, so the texts are looked up under that
 * name.
 */
package com.qualara.ae.componentframework;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the component framework bridge; the texts are in the bundle of the same name.
 */
public enum CFMessages implements LocMsgId {

	FAIL_TO_LOAD_WRAPPER ("AEQCF0001E", "500"),
	FAIL_CREATING_TEMP ("AEQCF0002E", "500"),
	INVALID_SESSION ("AEQCF0003E", "500"),
	/**
	 * INVALID_INPUT and INVALID_FIELDS_MAPPING are the only entries with sub-code "400"; every
	 * other entry has "500".
	 */
	INVALID_INPUT ("AEQCF0004E", "400"),
	INVALID_FIELDS_MAPPING ("AEQCF0005E", "400"),
	INVALID_MODEL_CAPABILITIES ("AEQCF0006E", "500"),
	OUTPUT_ITERATOR ("AEQCF0007E", "500"),
	FAIL_TO_GET ("AEQCF0008E", "500"),
	REMOVE_UNSUPPORTED ("AEQCF0009E", "500"),
	FAIL_TO_UNPACK ("AEQCF0010E", "500"),
	UNKNOWN_ERROR ("AEQCF0011E", "500");

	private final String code;
	private final String subCode;

	private CFMessages(String code, String subCode) {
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
