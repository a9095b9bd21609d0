/*
 * An immutable pair of a data-model field's name and type. The static helper pulls out the types
 * in field order, giving the FieldType array that the input iterators and
 * FieldType.buildNativeFieldTypes take.
 */
package com.qualara.ae.componentframework.wrapper.impl;

import com.qualara.ae.componentframework.analytic.FieldType;

/**
 * A field of a data model: its name and type.
 */
public class DataModelField {

	private final String name;
	private final FieldType type;

	public DataModelField(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}

	public static FieldType[] getFieldsTypeFromDataModelFieldsArray(DataModelField[] fields) {
		// The result has the same length and order as fields, so position i still refers to field
		// i, and an empty array gives an empty result.
		FieldType[] types = new FieldType[fields.length];
		for (int i = 0; i < fields.length; i++) {
			types[i] = fields[i].type;
		}
		return types;
	}

	@Override
	public String toString() {
		return name + " (" + type + ")";
	}
}
