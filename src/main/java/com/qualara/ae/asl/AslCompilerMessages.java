/*
 * Lists the ASL compiler's message identifiers: each constant carries a message code and a
 * sub-code, returned as given.
 */
package com.qualara.ae.asl;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the ASL compiler and runtime.
 */
public enum AslCompilerMessages implements LocMsgId {

	RESERVED_WORD ("AEQAE0401E", "400"),
	/**
	 * The one constant with sub-code "500"; every other constant uses "400".
	 */
	UNKNONW_ERROR ("AEQAE0402E", "500"),
	TERM_ALREADY_DECLARED ("AEQAE0403E", "400"),
	UNEXPECTED_TERM ("AEQAE0404E", "400"),
	CANNOT_DIV ("AEQAE0405E", "400"),
	CANNOT_SUBSTRACT ("AEQAE0406E", "400"),
	CANNOT_MULT ("AEQAE0407E", "400"),
	CANNOT_MOD ("AEQAE0408E", "400"),
	TYPE__ARITHMETIC_ERROR ("AEQAE0409E", "400"),
	EXPECT_TYPE ("AEQAE0410E", "400"),
	MEMBER_NOT_FOUND ("AEQAE0411E", "400"),
	UNEXPECTED_TYPE ("AEQAE0412E", "400"),
	UNKNOWN_NAME ("AEQAE0413E", "400"),
	TYPE_MISMATCH ("AEQAE0414E", "400"),
	NOT_A_FUNCTION ("AEQAE0415E", "400"),
	CANNOT_ADD ("AEQAE0416E", "400"),
	CANNOT_POW ("AEQAE0417E", "400"),
	CANNOT_COMPARE ("AEQAE0418E", "400"),
	RECURSIVE_VALUE ("AEQAE0419E", "400");

	private String code;
	private String subCode;

	private AslCompilerMessages(String code, String subCode) {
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
	 * The constants have no bodies, so getClass is the enum class itself and every constant gives
	 * the same fully qualified name as its bundle.
	 */
	public String getBundleName() {
		return this.getClass().getName();
	}
}
