/*
 * Localized message ids of the SQL builder, for a null insert table and for missing data; each
 * pairs a code with a subcode under the enum's bundle.
 */
package com.qualara.ae.sql;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the SQL builder.
 */
public enum SQLBuilderMessages implements LocMsgId {

	INSERT_TABLE_NULL ("AEQAE2601E", "400"),
	NO_DATA ("AEQAE2602E", "400");

	private String code;
	private String subCode;

	private SQLBuilderMessages(String code, String subCode) {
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
