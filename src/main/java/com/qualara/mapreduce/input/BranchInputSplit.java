/*
 * Holds the branch, input id, split id and record reader class name of a branch split, and writes
 * and reads them in one fixed binary order. Each string is written behind a presence flag, so a
 * null string survives a round trip.
 */
package com.qualara.mapreduce.input;

import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A split of one input (inputId) of one branch. Subclasses write their own fields after these.
 */
public abstract class BranchInputSplit implements InputSplit, Binary {

	protected String branch;
	protected Integer inputId;
	protected Integer splitId;
	protected String recordReaderClass;

	protected BranchInputSplit() {
	}

	protected BranchInputSplit(String branch, int inputId, int splitId, String recordReaderClass) {
		this.branch = branch;
		this.inputId = inputId;
		this.splitId = splitId;
		this.recordReaderClass = recordReaderClass;
	}

	public String getBranch() {
		return branch;
	}

	public Integer getInputId() {
		return inputId;
	}

	public Integer getSplitId() {
		return splitId;
	}

	@Override
	public String getRecordReaderClass() {
		return recordReaderClass;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// Must mirror writeFields step for step: a boolean flag, then the string only when the
		// flag is true.
		branch = in.readBoolean() ? in.readUTF() : null;
		inputId = in.readInt();
		splitId = in.readInt();
		recordReaderClass = in.readBoolean() ? in.readUTF() : null;
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		out.writeBoolean(branch != null);
		if (branch != null)
			out.writeUTF(branch);
		// A null id is written as -1 and is read back as -1, not as null.
		out.writeInt(inputId == null ? -1 : inputId);
		out.writeInt(splitId == null ? -1 : splitId);
		out.writeBoolean(recordReaderClass != null);
		if (recordReaderClass != null)
			out.writeUTF(recordReaderClass);
	}
}
