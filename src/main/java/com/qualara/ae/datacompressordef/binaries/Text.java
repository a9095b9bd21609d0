/*
 * A string value that serializes as a four-byte length of its UTF-8 encoding followed by those
 * bytes, and readFields reads that same layout back. Equality, hashing and ordering all use the
 * string value.
 */
package com.qualara.ae.datacompressordef.binaries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A text value: its UTF-8 byte count, then the bytes.
 */
public class Text implements Binary {

	private String value;

	public Text() {
		this("");
	}

	public Text(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// The count is bytes, not chars, so multi-byte characters round-trip; "é" is written with
		// length 2.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		value = new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	@Override
	public int compareTo(Binary other) {
		// Compares the strings by UTF-16 code units; other must be a Text for the cast.
		return value.compareTo(((Text) other).value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Text && value.equals(((Text) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
