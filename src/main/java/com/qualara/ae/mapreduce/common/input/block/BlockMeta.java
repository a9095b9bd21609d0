/*
 * Describes a block by a size and a path, serialized as a long and then a UTF string, and ordered
 * by path and then size.
 */
package com.qualara.ae.mapreduce.common.input.block;

import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BlockMeta implements Binary {
	private long size;
	private String path;
	
	public BlockMeta() {} 
	
	public BlockMeta(long size, String path) {
		this.size = size;
		this.path = path;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getPath() {
		return path;
	}
	
	@Override
	public void readFields(DataInput in) throws IOException {
		size = in.readLong();
		path = in.readUTF();
	}
	
	private void write(DataOutput out) throws IOException {
		out.writeLong(size);
		out.writeUTF(path);
	}

	@Override
	public String toString() {
		return "size: " + size + " of - " + path;
	}
	
	@Override
	public int compareTo(Binary o) {
		// A null argument sorts before this object, and a null path on this object sorts it first.
		if(o == null)
			return 1;
		
		if(this.path == null)
			return -1;
		
		// Comparing with any other Binary type fails with ClassCastException.
		BlockMeta other = (BlockMeta) o;
		int cPath = path.compareTo(other.path);
		// Example: two blocks with path "a" and sizes 5 and 9 tie on path, so the size comparison
		// gives a negative result.
		return cPath == 0 ? Long.compare(this.size, other.getSize()) : cPath;
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		write(out);
	}
}
