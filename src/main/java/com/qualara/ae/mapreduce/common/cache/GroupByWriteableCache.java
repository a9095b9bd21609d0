/*
 * Collects records into per-key lists in first-seen key order, then hands that same map to a
 * GroupByReadableCache; getStats reports how many records each key holds.
 */
package com.qualara.ae.mapreduce.common.cache;

import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.datarecord.Record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupByWriteableCache<R extends Record> implements WriteableCache<R> {
	/**
	 * LinkedHashMap keeps groups in the order their first record arrived, and the reader's
	 * iteration follows that order.
	 */
	private Map<String, List<R>> records = new LinkedHashMap<>();
	private String name;
	private boolean ignoreNullKeys;
	
	public GroupByWriteableCache(String name, boolean ignoreNullKeys) {
		this.name = name;
		this.ignoreNullKeys = ignoreNullKeys;
	}
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void close() throws IOException {
	}
	
	@Override
	public void push(R record) {
		// Records that are not KeyedRecord are dropped without error.
		if(record instanceof KeyedRecord) {
			KeyedRecord kr = (KeyedRecord) record;
			String key = kr.getKey();
			// With ignoreNullKeys false, a null key forms its own group; with it true, such
			// records are dropped.
			if(!ignoreNullKeys || key != null) {
				List<R> list = records.get(key);
				if(list == null) {
					list = new ArrayList<>();
					records.put(key, list);
				}
				list.add(record);
			}
		}
	}

	@Override
	public GroupByReadableCache<R> asReadableCache() {
		// The map is not copied, so records pushed after this call still show up in the returned
		// reader.
		return new GroupByReadableCache<R>(name, records);
	}
	
	public Map<String, Integer> getStats() {
		Map<String, Integer> map = new HashMap<>();
		
		for(Map.Entry<String,List<R>> p : records.entrySet())
			map.put(p.getKey(), p.getValue().size());
		
		return map;
	}
}
