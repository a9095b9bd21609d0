package com.qualara.mapreduce.job;

import com.qualara.mapreduce.input.InputSplit;

import java.util.List;

/** A job that rewrites the list of its input splits before the map tasks start. */
public interface ReshapeJob {

	void reshapeInputSplits(List<InputSplit> splits);
}
