package com.qualara.ae.m3r.input;

import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchInputSplit;

/**
 * One file of a file location, read in this process by FileSplitReader; or a byte range of it,
 * read by the record reader the job names.
 */
public class FileInputSplit extends BranchInputSplit {

	private FileLocInfo file;
	private long start;
	private long size;

	public FileInputSplit(FileLocInfo file, int inputId, int splitId, long size) {
		this(file, inputId, splitId, 0, size, FileSplitReader.class.getName());
	}

	public FileInputSplit(FileLocInfo file, int inputId, int splitId, long start, long size, String recordReaderClass) {
		super(file.getBranch(), inputId, splitId, recordReaderClass);
		this.file = file;
		this.start = start;
		this.size = size;
	}

	/** The offset of the split's first byte in the file. */
	public long getStart() {
		return start;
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
