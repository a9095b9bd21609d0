/*
 * Expands a composite location into the splits of its parts. For each part, in the order the
 * composite lists them, it finds the builder that M3RInputSplitBuilderRegistrar holds for that
 * part's class. That builder's splits are appended to one list.
 */
package com.qualara.ae.m3r;

import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.sharedobjectmodel.locations.CompositeLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Cuts each location of a composite location with the builder registered for it.
 */
public class M3RCompositeInputSplitBuilder implements InputSplitBuilder<M3RJob>
{
	@Override
	public Collection<InputSplit> getInputSplits(LocInfo loc, M3RJob job) throws IOException, InterruptedException
	{
		M3RInputSplitBuilderRegistrar builders = ServiceRegistrar.get().getService(M3RInputSplitBuilderRegistrar.class);
		List<InputSplit> splits = new ArrayList<InputSplit>();
		// The cast means this builder only handles CompositeLocInfo; any other location throws
		// ClassCastException here.
		for (LocInfo part : ((CompositeLocInfo) loc).getLocations())
		{
			InputSplitBuilder<M3RJob> builder = builders.get(part);
			// A single part with no registered builder fails the whole composite, and the splits
			// already gathered for earlier parts are dropped.
			if (builder == null)
				throw new IOException("No M3R input split for " + part);
			splits.addAll(builder.getInputSplits(part, job));
		}
		return splits;
	}
}
