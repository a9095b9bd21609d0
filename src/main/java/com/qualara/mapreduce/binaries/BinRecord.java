package com.qualara.mapreduce.binaries;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.mapreduce.Binary;
import com.qualara.utilities.control.Copyable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A record as a map-reduce value: its fields are written and read in the binary record form.
 * Records order field by field.
 */
public class BinRecord implements Record, Binary, Copyable<BinRecord> {

	protected Record record;

	public BinRecord() {
	}

	public BinRecord(Record record) {
		this.record = record;
	}

	public Record getRecord() {
		return record;
	}

	@Override
	public DataVal getField(int pos) {
		return record.getField(pos);
	}

	@Override
	public int getNumFields() {
		return record == null ? 0 : record.getNumFields();
	}

	/** A copy holding the present field values, so a reused record does not change it. */
	@Override
	public BinRecord copy() {
		final DataVal[] vals = new DataVal[getNumFields()];
		for (int i = 0; i < vals.length; i++)
			vals[i] = getField(i);
		return new BinRecord(new Record() {
			public DataVal getField(int pos) {
				return vals[pos];
			}

			public int getNumFields() {
				return vals.length;
			}
		});
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		record = RecordBinary.read(in);
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		RecordBinary.write(this, out);
	}

	@Override
	public int compareTo(Binary o) {
		BinRecord other = (BinRecord) o;
		int n = Math.min(getNumFields(), other.getNumFields());
		for (int i = 0; i < n; i++) {
			int c = getField(i).compareTo(other.getField(i));
			if (c != 0)
				return c;
		}
		return Integer.compare(getNumFields(), other.getNumFields());
	}
}
