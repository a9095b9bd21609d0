/*
 * Serves records grouped by string key from a map it shares with the writer that built it, without
 * copying it. byGroup looks up one group, and iteration walks every group in the map's order.
 */
package com.qualara.ae.mapreduce.common.cache;

import com.qualara.datarecord.Record;
import com.qualara.utilities.collections.IterableUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupByReadableCache<R extends Record> implements ReadableCache<R>{
	private Map<String, List<R>> records;
	private String name;
	
	public GroupByReadableCache(String name, Map<String, List<R>> records) {
		this.name = name;
		this.records = records;
	}
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void close() throws IOException {
	}
	
	@Override
	public Iterable<R> byGroup(String key) {
		// An unknown key yields a new empty list, so callers never get null; a known key returns
		// the stored list itself.
		List<R> list = records.get(key);
		if(list == null) {
			return new ArrayList<>(0);
		}
		return list;
	}
	
	@Override
	public Iterator<R> iterator() {
		 return IterableUtils.flatIterable(records.values()).iterator();
	}
}
