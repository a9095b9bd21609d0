/*
 * Builds the input for a model location: exactly one split listing the location's PMML path and
 * then its statistics XML path, keyed by the location's key and read by the named models record
 * reader. The job argument is not consulted.
 */
package com.qualara.ae.m3r;

import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.mapreduce.common.input.models.ModelsInputSplit;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.ae.sharedobjectmodel.locations.ModelLocInfo;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class M3RModelInputSplit implements InputSplitBuilder<M3RJob>
{
	@Override
	public Collection<InputSplit> getInputSplits(LocInfo locInfo, M3RJob job) throws IOException, InterruptedException
	{
		List<InputSplit> splits = new ArrayList<>();

		// The caller must pass a ModelLocInfo; any other LocInfo fails here with a
		// ClassCastException.
		ModelLocInfo file = (ModelLocInfo)locInfo;

		List<Path> entries = new ArrayList<>();

		entries.add(file.getPmmlPath());
		entries.add(file.getStatXmlPath());

		splits.add(new ModelsInputSplit(entries, file.getKey(), "com.qualara.ae.mapreduce.common.input.models.ModelsRecordReader"));

		return splits;
	}
}
