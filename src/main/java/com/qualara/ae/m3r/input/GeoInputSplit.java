package com.qualara.ae.m3r.input;

import com.qualara.ae.geo.datareadprovider.reader.GeoLocInfo;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchInputSplit;

/**
 * A map-service layer, read in this process by GeoSplitReader.
 */
public class GeoInputSplit extends BranchInputSplit {

	private GeoLocInfo layer;

	public GeoInputSplit(GeoLocInfo layer, int inputId, int splitId) {
		super(layer.getBranch(), inputId, splitId, GeoSplitReader.class.getName());
		this.layer = layer;
	}

	public GeoLocInfo getLayer() {
		return layer;
	}

	/** The size of a layer is not known before it is read. */
	@Override
	public long getSplitSize() {
		return 0;
	}

	@Override
	public String[] getLocations() {
		return new String[] { layer.getUrl() + "/" + layer.getLayer() };
	}

	@Override
	public int compareTo(Binary o) {
		return getLocations()[0].compareTo(((GeoInputSplit) o).getLocations()[0]);
	}
}
