/*
 * Localized message id for map-service JSON that cannot be parsed. The constant carries a code and
 * a sub code, and its bundle is looked up under this enum's own class name.
 */
package com.qualara.ae.esri.i18n;

import com.qualara.utilities.i18n.LocMsgId;

/**
 * Messages of the map-service JSON model.
 */
public enum Messages implements LocMsgId {

	MAPSERVICES_JSON_INVALID ("AEQAE2601E", "400");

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
