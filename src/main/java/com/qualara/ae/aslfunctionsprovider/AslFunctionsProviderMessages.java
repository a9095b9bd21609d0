/*
 * Message ids for failed data-source writes. Each constant pairs a message code with a sub-code,
 * and message texts are looked up in a bundle named after this enum.
 */
package com.qualara.ae.aslfunctionsprovider;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the ASL functions that write to data sources.
 */
public enum AslFunctionsProviderMessages implements LocMsgId {

	WRITE_DATA_SOURCE_INVALID_DATASOURCE ("AEQAE0601E", "404"),
	WRITE_DATA_SOURCE_NOT_CONFIGURED_FOR_WRITE ("AEQAE0602E", "403"),
	WRITE_DATA_SOURCE_INVALID_MODE ("AEQAE0603E", "400"),
	WRITE_DATA_SOURCE_INTERNAL ("AEQAE0604E", "500"),
	APPEND_DATA_MODEL_MISMATCH_NR_FIELDS ("AEQAE0605E", "400"),
	APPEND_DATA_MODEL_MISMATCH_FIELD_TYPE ("AEQAE0606E", "400");

	private String code;
	private String subCode;

	private AslFunctionsProviderMessages(String code, String subCode) {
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

	/**
	 * The bundle name is the enum's fully qualified class name, so moving or renaming the enum
	 * changes which bundle is read.
	 */
	public String getBundleName() {
		return this.getClass().getName();
	}
}
