package com.qualara.mapreduce.input;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;

import java.io.IOException;
import java.util.Collection;

/** Cuts one input location into splits for a job of type J. */
public interface InputSplitBuilder<J> {

	Collection<InputSplit> getInputSplits(LocInfo location, J job) throws IOException, InterruptedException;
}
