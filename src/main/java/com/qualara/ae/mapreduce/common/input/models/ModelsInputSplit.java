/*
 * Carries a list of paths and a key through serialization, after the BranchInputSplit fields. It
 * reports a fixed size of 1 and no preferred locations, and splits sort by key alone.
 */
package com.qualara.ae.mapreduce.common.input.models;

import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchInputSplit;
import com.qualara.utilities.path.Path;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ModelsInputSplit extends BranchInputSplit{

	private List<Path> paths;
	private String key;
	
	public ModelsInputSplit() {
		
	}
	
	public ModelsInputSplit(List<Path> paths, String key) {
		this.paths = paths;
		this.key = key;
	}
	
public ModelsInputSplit(List<Path> paths, String key, String recordReaderClass) {
		
		this(paths, key);
		// Sets the recordReaderClass field inherited from BranchInputSplit.
		this.recordReaderClass = recordReaderClass;
	}
	
	public String getKey() {
		return key;
	}
	
	public List<Path> getPaths() {
		return paths;
	}
	
	public void readFields(DataInput in) throws IOException {
		// Superclass fields come first, the same order writeFields uses.
		super.readFields(in);
		int size = in.readInt();
		paths = new ArrayList<>(size);
		for(int i = 0; i < size; i++) {
			String str = in.readUTF();
			paths.add(new Path(str));
		}
		
		key = in.readUTF();
	};

	public int compareTo(Binary o) {
		// The cast is unchecked, so comparing with another Binary type throws, as does a null key
		// on this split.
		ModelsInputSplit split = (ModelsInputSplit) o;
		
		return this.key.compareTo(split.key);
	};

	public void writeFields(DataOutput out) throws IOException {
		super.writeFields(out);
		
		// A null path list is written as count 0, so it reads back as an empty list rather than
		// null.
		if(paths != null) {
			out.writeInt(paths.size());
			for(Path p : paths)
				out.writeUTF(p.asUri());
		}else {
			out.writeInt(0);
		}
		// writeUTF throws on null, so the key must be set before serializing.
		out.writeUTF(key);
	}
	
	@Override
	public long getSplitSize() {
		return 1;
	}
	
	@Override
	public String[] getLocations() {
		return new String[0];
	}
}
