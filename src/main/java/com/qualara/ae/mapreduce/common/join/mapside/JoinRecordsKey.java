/*
 * Serializable composite join key holding one RecordKeyWritable per branch, in insertion order. It
 * is written as a count followed by each key's own fields, and on reading the branch name is
 * recovered from each decoded key.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JoinRecordsKey implements Binary {

	/**
	 * Keyed by branch; adding a key for a branch already present replaces the value but keeps the
	 * original position.
	 */
	private Map<String, RecordKeyWritable> recordKeys = new LinkedHashMap<>();

	public JoinRecordsKey() {
	}

	public JoinRecordsKey(JoinRecordsKey recKey) {
		if (recKey != null) {
			// A shallow copy: both instances share the same RecordKeyWritable objects.
			this.recordKeys.putAll(recKey.getKeys());
		}
	}

	@Override
	public int compareTo(Binary o) {
		return 0;
	}

	public Map<String, RecordKeyWritable> getKeys() {
		return recordKeys;
	}

	public void addRecordKey(RecordKeyWritable key) {
		recordKeys.put(key.getBranch(), key);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// Appends into the existing map without clearing it first.
		int keysCount = in.readInt();
		for (int i = 0; i < keysCount; i++) {
			RecordKeyWritable key = new RecordKeyWritable(0, null);
			key.readFields(in);
			recordKeys.put(key.getBranch(), key);
		}
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		out.writeInt(recordKeys.size());
		Iterator iterator = recordKeys.values().iterator();
		while (iterator.hasNext()) {
			Binary key = (RecordKeyWritable) iterator.next();
			key.writeFields(out);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, RecordKeyWritable> entry : recordKeys.entrySet()) {
			sb.append(entry.getKey()).append(" = { ").append(entry.getValue().getBranch()).append(" , ").append(entry.getValue().getPosition())
					.append(" , ").append(entry.getValue().getLocation()).append("}, ");
		}
		return sb.toString();
	}
}
