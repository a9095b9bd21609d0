package com.qualara.utilities.i18n;

/**
 * Identifies a localizable message: its code, its sub-code and the bundle that holds its text.
 */
public interface LocMsgId {
	String getCode();

	String getSubCode();

	String getBundleName();
}
