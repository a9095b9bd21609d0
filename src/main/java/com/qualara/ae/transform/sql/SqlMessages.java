/*
 * Each constant pairs a message code with a subcode, "500" for the execution failure and "400" for
 * the rest, and getBundleName gives this enum's fully qualified class name.
 */
package com.qualara.ae.transform.sql;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the SQL push-back.
 */
public enum SqlMessages implements LocMsgId {

	ANALYTIC_EXECUTION_SQL_FAILED ("AEQAE2631E", "500"),
	ANALYTIC_VALIDATION_SQL_FAILED ("AEQAE2632E", "400"),
	CANNOT_CONVVERT ("AEQAE2633E", "400"),
	CONVVERT_FAILURE ("AEQAE2634E", "400"),
	INVALID_SAMPLING_RATIO ("AEQAE2635E", "400"),
	INVALID_SAMPLING_STEP ("AEQAE2636E", "400"),
	NO_TABLE_NAME ("AEQAE2637E", "400");

	/**
	 * Set only by the constructor, and no setter exists, so each constant keeps the codes it
	 * declares.
	 */
	private String code;
	private String subCode;

	private SqlMessages(String code, String subCode) {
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
