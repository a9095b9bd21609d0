package com.qualara.ae.m3r;

import com.qualara.ae.geo.datareadprovider.reader.GeoLocInfo;
import com.qualara.ae.m3r.input.GeoInputSplit;
import com.qualara.ae.m3r.mapreduce.M3RJob;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.InputSplitBuilder;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * A map-service layer location gives one split, the whole layer, read page by page in this process
 * by GeoSplitReader.
 */
public class M3RGeometrySplit implements InputSplitBuilder<M3RJob>
{
	@Override
	public Collection<InputSplit> getInputSplits(LocInfo loc, M3RJob job) throws IOException, InterruptedException
	{
		GeoLocInfo layer = (GeoLocInfo) loc;
		return Collections.<InputSplit> singletonList(new GeoInputSplit(layer, (layer.getUrl() + "/" + layer.getLayer()).hashCode(), 0));
	}
}
