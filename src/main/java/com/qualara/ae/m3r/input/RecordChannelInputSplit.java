/*
 * Wraps a live RecordChannel as one input split, read by RecordChannelReader. Its split size is
 * the constant 1, it lists no locations, and splits are ordered by split id alone.
 */
package com.qualara.ae.m3r.input;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.mapreduce.input.BranchInputSplit;

/**
 * A split that is a live record channel, read in this process by RecordChannelReader.
 */
public class RecordChannelInputSplit extends BranchInputSplit {

	private RecordChannel recordChannel;

	public RecordChannelInputSplit(String branch, int inputId, int splitId, RecordChannel recordChannel) {
		super(branch, inputId, splitId, RecordChannelReader.class.getName());
		this.recordChannel = recordChannel;
	}

	public RecordChannel getRecordChannel() {
		return recordChannel;
	}

	@Override
	public long getSplitSize() {
		return 1;
	}

	@Override
	public String[] getLocations() {
		return new String[0];
	}

	@Override
	public int compareTo(com.qualara.mapreduce.Binary o) {
		// Comparing with a split of any other class throws ClassCastException because of the cast.
		return Integer.compare(getSplitId(), ((RecordChannelInputSplit) o).getSplitId());
	}
}
