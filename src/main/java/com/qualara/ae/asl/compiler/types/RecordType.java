/*
 * Record type as an ordered list of named, typed fields, iterable in declaration order. Lookup by
 * name scans the list and returns the first field with that name. Equality and hashing both go
 * through the printed name, so two records are equal when their field names, order and printed
 * field types match.
 */
package com.qualara.ae.asl.compiler.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The type of a record: named fields, in order.
 */
public class RecordType extends Type implements Iterable<RecordType.FieldType> {

	private final List<FieldType> fields = new ArrayList<FieldType>();

	public RecordType() {
	}

	public RecordType(Iterable<FieldType> fields) {
		// Fields are copied into the record's own list, so later changes to the source do not
		// reach it.
		for (FieldType f : fields) {
			this.fields.add(f);
		}
	}

	public RecordType(List<FieldType> fields) {
		// The cast selects the Iterable constructor instead of this one.
		this((Iterable<FieldType>) fields);
	}

	public int getSize() {
		return fields.size();
	}

	/** The field's type, or null when the record has no field of that name. */
	public Type getFieldType(String name) {
		for (FieldType f : fields) {
			// Returns the first match, so later fields with a duplicate name are never found here.
			if (f.getName().equals(name)) return f.getType();
		}
		return null;
	}

	public Iterator<FieldType> iterator() {
		return fields.iterator();
	}

	@Override
	public String getName() {
		StringBuilder sb = new StringBuilder("Record {");
		for (int i = 0; i < fields.size(); i++) {
			// Example: fields a: Int and b: String print as Record {"a": Int, "b": String}.
			sb.append(i > 0 ? ", \"" : "\"").append(fields.get(i).getName()).append("\": ").append(fields.get(i).getType());
		}
		return sb.append("}").toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RecordType && getName().equals(((RecordType) o).getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	/** A named field of a record type. */
	public static class FieldType {
		private final String name;
		private final Type type;

		public FieldType(String name, Type type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public Type getType() {
			return type;
		}
	}
}
