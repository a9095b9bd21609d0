package com.qualara.ae.sql.function;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the SQL function dialects.
 */
public enum SqlFuncdefMessages implements LocMsgId {

	INVALID_ARG_NUMBER ("AEQAE2611E", "400"),
	INVALID_ARG_TYPE ("AEQAE2612E", "400"),
	INVALID_ARG_TYPES ("AEQAE2613E", "400");

	private String code;
	private String subCode;

	private SqlFuncdefMessages(String code, String subCode) {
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
