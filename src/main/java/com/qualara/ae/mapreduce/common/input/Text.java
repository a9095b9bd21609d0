/*
 * Wraps one string as a job key or value. It is written with DataOutput.writeUTF and read back
 * with readUTF, and its equality, hash and order all follow the wrapped string.
 */
package com.qualara.ae.mapreduce.common.input;

import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A text key or value of a job: written as modified UTF-8, ordered as strings.
 */
public class Text implements Binary {

	private String value;

	public Text() {
		this("");
	}

	public Text(String value) {
		this.value = value;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		value = in.readUTF();
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		out.writeUTF(value);
	}

	@Override
	public int compareTo(Binary o) {
		// The cast means comparing with any other Binary type throws ClassCastException.
		return value.compareTo(((Text) o).value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Text && value.equals(((Text) o).value);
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
