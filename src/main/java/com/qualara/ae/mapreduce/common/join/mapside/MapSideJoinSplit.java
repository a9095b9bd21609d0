/*
 * Bundles several input splits into one split whose size is the sum of theirs, so that one map
 * task reads them all through MapSideRecordReader. Host locations are taken from the member splits
 * in order of size, largest first. The bundle is written and read as the total size, the split
 * count, then each split's class name and its own fields. readFields appends to the current list,
 * so reading into a filled instance keeps the splits it already held.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.utilities.classloading.ClassLoadingUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Groups several input splits so one map task reads them together.
 */
public class MapSideJoinSplit implements InputSplit, Binary {

	public static final Logger log = Logger.getLogger(MapSideJoinSplit.class);

	private long splitSize;

	private List<InputSplit> splits = new ArrayList<>();

	public long getSplitSize() {
		return splitSize;
	}

	/**
	 * Each split's size is added to the running total, so a split added twice is counted twice.
	 */
	public void addSplits(Collection<InputSplit> splitList) {
		for (InputSplit sp : splitList) {
			splits.add(sp);
			splitSize += sp.getSplitSize();
		}
	}

	public List<InputSplit> getSplits() {
		return splits;
	}

	@Override
	public String[] getLocations() {
		List<String> locations = new ArrayList<>();
		// Hosts are not de-duplicated, so a host appears once for each split that lists it.
		for(InputSplit splitBlock:sortedSplits(splits)){
			locations.addAll(Arrays.asList(splitBlock.getLocations()));
		}
		return locations.toArray(new String[0]);
	}

	private List<InputSplit> sortedSplits(List<InputSplit> splits) {
		// Sorts the stored list itself rather than a copy, so after getLocations, getSplits also
		// returns the splits largest first; for example, sizes 10, 30, 20 become 30, 20, 10.
		Collections.sort(splits, new Comparator<InputSplit>() {
			
			@Override
			public int compare(InputSplit o1, InputSplit o2) {
				long o1Size = o1.getSplitSize();
				long o2Size = o2.getSplitSize();
				if(o1Size == o2Size){
					return 0;
				}
				return (o1Size>o2Size) ? -1 : 1;
			}
		});
		return splits;
	}

	@Override
	public String getRecordReaderClass() {
		return MapSideRecordReader.class.getName();
	}

	@Override
	public int compareTo(Binary o) {
		return 0;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// The format is size, count, then each split as its class name followed by its own fields.
		// The class is instantiated by name before its fields are read.
		splitSize = in.readLong();
		int splitsNo = in.readInt();
		for (int i = 0; i < splitsNo; i++) {
			String splitClass = in.readUTF();
			InputSplit inputSplit = ClassLoadingUtils.makeInstance(InputSplit.class, splitClass);
			if (inputSplit instanceof Binary) {
				Binary binarySplit = (Binary) inputSplit;
				binarySplit.readFields(in);
				splits.add(inputSplit);
			} else {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unsupported input split2 " + inputSplit);
				}
			}
		}
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		// The stored total is written as it is, not recomputed from the splits.
		out.writeLong(splitSize);
		out.writeInt(splits.size());
		for (InputSplit splitBlock : splits) {
			out.writeUTF(splitBlock.getClass().getName());
			if (splitBlock instanceof Binary) {
				Binary binarySplit = (Binary) splitBlock;
				binarySplit.writeFields(out);
			} else {
				if (log.isEnabledFor(Level.ERROR)) {
					log.error("Unsupported input split " + splitBlock);
				}
			}
		}
	}

}
