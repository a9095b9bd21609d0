/*
 * Wraps an OutputStream and adds abstract appends of an int key with a String or byte-array value.
 */
package com.qualara.ae.datacompressordef;

import com.qualara.ae.filesystem.FsOutputStream;

import java.io.OutputStream;

public abstract class SequenceFileOutputStream extends FsOutputStream {

	public SequenceFileOutputStream(OutputStream out) {
		super(out);
	}

	public abstract void append(int key, String value);
	public abstract  void append(int key, byte[] value);
}
