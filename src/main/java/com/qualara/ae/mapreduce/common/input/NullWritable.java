/*
 * A Binary with no fields: reading and writing move no bytes, and every instance compares equal to
 * any Binary.
 */
package com.qualara.ae.mapreduce.common.input;

import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NullWritable implements Binary{

	@Override
	public int compareTo(Binary o) {
		return 0;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		
	}
	
}
