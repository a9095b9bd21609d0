package com.qualara.ae.m3r.input;

import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchInputSplit;

/**
 * One file of a file location, read in this process by FileSplitReader.
 */
public class FileInputSplit extends BranchInputSplit {

	private FileLocInfo file;
	private long size;

	public FileInputSplit(FileLocInfo file, int inputId, int splitId, long size) {
		super(file.getBranch(), inputId, splitId, FileSplitReader.class.getName());
		this.file = file;
		this.size = size;
	}

	public FileLocInfo getFile() {
		return file;
	}

	@Override
	public long getSplitSize() {
		return size;
	}

	@Override
	public String[] getLocations() {
		return new String[] { file.getPath().asUri() };
	}

	@Override
	public int compareTo(Binary o) {
		return file.getPath().asUri().compareTo(((FileInputSplit) o).file.getPath().asUri());
	}
}
