/*
 * A serializable key holding a string, an int and a block count. Equality, hashing and ordering
 * all depend on key1 alone, so keys that differ only in key2 or totalBlocks count as the same key.
 */
package com.qualara.ae.mapreduce.common;

import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DualKey implements Binary {
	private String key1;
	private int key2;
	private int totalBlocks;

	public DualKey() {
	}

	public DualKey(String key1, int key2) {
		this.key1 = key1;
		this.key2 = key2;
	}

	/**
	 * The two-argument constructor leaves totalBlocks at 0.
	 */
	public DualKey(String key1, int key2, int totalBlocks) {
		this.key1 = key1;
		this.key2 = key2;
		this.totalBlocks = totalBlocks;
	}

	public String getKey1() {
		return key1;
	}

	public int getKey2() {
		return key2;
	}

	public int getTotalBlocks() {
		return totalBlocks;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// Fields are read in the same order write emits them: UTF string, then two ints.
		key1 = in.readUTF();
		key2 = in.readInt();
		totalBlocks = in.readInt();
	}

	public void write(DataOutput out) throws IOException {
		// writeUTF needs a non-null key1, so a key built with the no-argument constructor cannot
		// be written until readFields fills it.
		out.writeUTF(key1);
		out.writeInt(key2);
		out.writeInt(totalBlocks);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key1 == null) ? 0 : key1.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		DualKey other = (DualKey) obj;
		if (key1 == null) {
			if (other.key1 != null)
				return false;
		} else if (!key1.equals(other.key1))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return "DualKey [key1=" + key1 + ", key2=" + key2 + ", totalBlocks="
				+ totalBlocks + "]";
	}

	@Override
	public int compareTo(Binary o) {
		// Expects another DualKey with a non-null key1; any other Binary fails the cast.
		DualKey other = (DualKey) o;

		return key1.compareTo(other.key1);
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		this.write(out);
	}
}
