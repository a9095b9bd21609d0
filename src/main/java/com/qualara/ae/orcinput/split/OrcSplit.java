/*
 * Describes one ORC file for the map-reduce layer. The branch, the split id and the reader's class
 * name are passed to BranchInputSplit; the file URI and its byte length are kept here. writeFields
 * and readFields must handle the fields in the same order. Splits sort by file URI.
 */
package com.qualara.ae.orcinput.split;

import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchInputSplit;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One ORC file of an ORC location, read whole by {@link com.qualara.ae.orcinput.read.OrcRecordReader}.
 */
public class OrcSplit extends BranchInputSplit {

	private String file;
	private long length;

	public OrcSplit() {
	}

	public OrcSplit(String branch, int splitId, String file, long length) {
		super(branch, 0, splitId, "com.qualara.ae.orcinput.read.OrcRecordReader");
		this.file = file;
		this.length = length;
	}

	/** The file's URI. */
	public String getFile() {
		return file;
	}

	@Override
	public long getSplitSize() {
		return length;
	}

	@Override
	public String[] getLocations() {
		// No host locations are given for the file.
		return new String[0];
	}

	@Override
	public int compareTo(Binary o) {
		// The comparison assumes the other split is also an OrcSplit.
		return file.compareTo(((OrcSplit) o).file);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// The superclass fields come first, then file and length, matching the order writeFields
		// writes them.
		super.readFields(in);
		file = in.readUTF();
		length = in.readLong();
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		super.writeFields(out);
		out.writeUTF(file);
		out.writeLong(length);
	}
}
