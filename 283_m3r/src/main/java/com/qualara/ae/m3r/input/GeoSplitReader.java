package com.qualara.ae.m3r.input;

import com.qualara.ae.geo.datareadprovider.reader.GeoLayerReader;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the records of a map-service layer (attributes, then the geometry as WKT). As
 * FileSplitReader does, the first pair is a fake key (position -1, no value) that tells the mapper
 * its branch.
 */
public class GeoSplitReader implements RecordReader<RecordKeyWritable, BinRecord> {
	private Iterator<Record> it;
	private String location;
	private String branch;
	private int index;
	private boolean done;

	@Override
	public void init(InputSplit inputSplit, TaskContext ctx) {
		GeoInputSplit split = (GeoInputSplit) inputSplit;
		location = split.getLocations()[0];
		branch = split.getBranch();
		it = new GeoLayerReader(split.getLayer()).records();
		index = -1;
	}

	@Override
	public boolean hasNext() {
		return index == -1 || it.hasNext();
	}

	@Override
	public Pair<RecordKeyWritable, BinRecord> next() {
		BinRecord r = index == -1 ? null : new BinRecord(it.next());
		Pair<RecordKeyWritable, BinRecord> pair = new Pair<RecordKeyWritable, BinRecord>(
				new RecordKeyWritable(index, location, branch), r);
		index++;
		done = !it.hasNext();
		return pair;
	}

	@Override
	public float getProgress() {
		return done ? 1f : 0f;
	}

	@Override
	public void close() throws IOException {
	}
}
