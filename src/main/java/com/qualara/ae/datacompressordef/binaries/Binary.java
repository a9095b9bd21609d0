/*
 * Comparable value that writes its fields to a DataOutput and reads them back from a DataInput.
 */
package com.qualara.ae.datacompressordef.binaries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Binary extends Comparable<Binary> {
	
	void readFields(DataInput in) throws IOException;
	
	void writeFields(DataOutput out) throws IOException;
}
