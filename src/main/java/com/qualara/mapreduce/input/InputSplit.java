package com.qualara.mapreduce.input;

/** A part of a job's input, read by one map task through its record reader. */
public interface InputSplit {

	long getSplitSize();

	String[] getLocations();

	/** The class name of the RecordReader that reads this split. */
	String getRecordReaderClass();
}
