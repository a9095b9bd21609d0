/*
 * Each constant pairs a message code with a sub code, and every constant reports the same bundle
 * name.
 */
package com.qualara.ae.dbhelpers.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the database helpers.
 */
public enum Messages implements LocMsgId {

	JDBC_DRIVER_LOAD_ERROR ("AEQAE2621E", "500"),
	JDBC_CONNECTION_ERROR ("AEQAE2622E", "500");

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
		// The bundle name is the enum's fully qualified class name, shared by all constants.
		return this.getClass().getName();
	}
}
