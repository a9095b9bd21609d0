package com.qualara.mapreduce;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A map-reduce key or value: it writes its fields to a stream and reads them back in the same order.
 */
public interface Binary extends Comparable<Binary> {

	void readFields(DataInput in) throws IOException;

	void writeFields(DataOutput out) throws IOException;
}
