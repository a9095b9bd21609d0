/*
 * Serializable composite join value that maps a branch name to its JoinBinRecord in insertion
 * order. It is written as a count, then each branch name in UTF form followed by that record's
 * fields.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.mapreduce.common.join.JoinBinRecord;
import com.qualara.analyticframework.api.pull.KeyedRecord;
import com.qualara.mapreduce.Binary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class JoinRecordsValue implements Binary {

	private Map<String, JoinBinRecord> recordValues = new LinkedHashMap<>();

	public JoinRecordsValue() {
	}

	public JoinRecordsValue(JoinRecordsValue recValue) {
		// A null argument throws NullPointerException; the records are shared with the source, not
		// copied.
		this.recordValues.putAll(recValue.getValues());
	}

	@Override
	public int compareTo(Binary o) {
		return 0;
	}

	public Map<String, JoinBinRecord> getValues() {
		return recordValues;
	}

	public JoinRecordsValue addRecordValue(String branch, JoinBinRecord value) {
		recordValues.put(branch, value);
		return this;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		// Appends to the existing map without clearing it first.
		int itemsCount = in.readInt();
		for (int i = 0; i < itemsCount; i++) {
			JoinBinRecord item = new JoinBinRecord();
			String key = in.readUTF();
			item.readFields(in);
			recordValues.put(key, item);
		}
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		out.writeInt(recordValues.size());
		for (Map.Entry<String, JoinBinRecord> item : recordValues.entrySet()) {
			out.writeUTF(item.getKey());
			item.getValue().writeFields(out);
		}
	}

	@Override
	public String toString() {
		return "JoinRecordsValue [recordValues=" + recordValues + "]";
	}

	public String keys() {
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, JoinBinRecord> item : recordValues.entrySet()) {
			// Every record must be a KeyedRecord, or a ClassCastException is thrown.
			sb.append(((KeyedRecord) item.getValue().getRecord()).getKey() + "|");
		}
		return sb.toString();
	}
}
