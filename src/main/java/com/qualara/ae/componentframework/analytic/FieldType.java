package com.qualara.ae.componentframework.analytic;

import java.util.Locale;

/**
 * Storage of a field as the native layer codes it (the type byte of a serialized value; 0 is a missing value).
 */
public enum FieldType {

	DOUBLE(1), LONG(2), STRING(3), DATE(4), TIME(5), TIMESTAMP(6);

	private final int nativeType;

	private FieldType(int nativeType) {
		this.nativeType = nativeType;
	}

	public int getNativeType() {
		return nativeType;
	}

	/**
	 * The type of a data-model storage name: "real" is DOUBLE, "int" (or "integer") LONG, the others by name.
	 */
	public static FieldType fromString(String storage) {
		String s = storage.toLowerCase(Locale.ROOT);
		if (s.equals("real")) {
			return DOUBLE;
		}
		if (s.equals("int") || s.equals("integer")) {
			return LONG;
		}
		return valueOf(s.toUpperCase(Locale.ROOT));
	}

	public static int[] buildNativeFieldTypes(FieldType[] types) {
		int[] nativeTypes = new int[types.length];
		for (int i = 0; i < types.length; i++) {
			nativeTypes[i] = types[i].nativeType;
		}
		return nativeTypes;
	}
}
