package com.qualara.ae.m3r.input;

import com.qualara.ae.geo.datareadprovider.reader.GeoLayerReader;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.task.TaskContext;

/**
 * Reads the records of a map-service layer (attributes, then the geometry as WKT). As
 * FileSplitReader does, the first pair is a fake key (position -1, no value) that tells the mapper
 * its branch.
 */
public class GeoSplitReader extends FileSplitReader {
	@Override
	public void init(InputSplit inputSplit, TaskContext ctx) {
		GeoInputSplit split = (GeoInputSplit) inputSplit;
		location = split.getLocations()[0];
		branch = split.getBranch();
		it = new GeoLayerReader(split.getLayer()).records();
		index = -1;
	}
}
