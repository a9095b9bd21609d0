package com.qualara.ae.mapreduce.common.input.rec;

import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchAwareKey;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The key of an input record: its position in its input (-1 marks the fake first key a reader
 * gives before the records), the location it was read from, its branch, and counters to add to the
 * job's "Meta Counters" as the record is read. Keys order by location, then position.
 */
public class RecordKeyWritable implements Binary, BranchAwareKey {
	private int position;
	private String location;
	private String branch;
	private Map<String, Integer> metaCounters = new HashMap<String, Integer>();

	public RecordKeyWritable() {
	}

	public RecordKeyWritable(int position, String branch) {
		this(position, null, branch);
	}

	public RecordKeyWritable(int position, String location, String branch) {
		this.position = position;
		this.location = location;
		this.branch = branch;
	}

	public int getPosition() {
		return position;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String getBranch() {
		return branch;
	}

	public Map<String, Integer> getMetaCounters() {
		return metaCounters;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		position = in.readInt();
		location = in.readBoolean() ? in.readUTF() : null;
		branch = in.readBoolean() ? in.readUTF() : null;
		metaCounters = new HashMap<String, Integer>();
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			metaCounters.put(in.readUTF(), in.readInt());
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		out.writeInt(position);
		out.writeBoolean(location != null);
		if (location != null)
			out.writeUTF(location);
		out.writeBoolean(branch != null);
		if (branch != null)
			out.writeUTF(branch);
		out.writeInt(metaCounters.size());
		for (Map.Entry<String, Integer> e : metaCounters.entrySet()) {
			out.writeUTF(e.getKey());
			out.writeInt(e.getValue());
		}
	}

	@Override
	public int compareTo(Binary o) {
		RecordKeyWritable other = (RecordKeyWritable) o;
		int c = String.valueOf(location).compareTo(String.valueOf(other.location));
		return c != 0 ? c : Integer.compare(position, other.position);
	}
}
