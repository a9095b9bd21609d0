/*
 * Wraps a record together with the name of the data set it came from, so records from several join
 * inputs can share one sort order and one binary form. Ordering is by field values first and data
 * set name second, and the name is written after the base record's fields.
 */
package com.qualara.ae.mapreduce.common.join;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class JoinBinRecord extends BinRecord {

  /**
   * Null until set by the two-argument constructor or by readFields; it is written and compared as
   * an empty string, so a serialized null comes back as "".
   */
  private String recordDataSet;

  public String getRecordDataSet() {
    return recordDataSet;
  }

  public JoinBinRecord() {
  }

  public JoinBinRecord(String recordDataSet, Record rec) {
    super(rec);
    this.recordDataSet = recordDataSet;
  }

  public JoinBinRecord(Record rec) {
    super(rec);
  }

  @Override
  public int compareTo(Binary o) {
    JoinBinRecord other = (JoinBinRecord) o;
    // The loop runs over this record's field count and the argument is cast, so only a
    // JoinBinRecord can be compared.
    for (int i = 0; i < getNumFields(); i++) {
      DataVal thisVal = getField(i);
      DataVal thatVal = other.getField(i);
      if (!(thisVal.compareTo(thatVal) == 0)) {
        return thisVal.compareTo(thatVal);
      }
    }
    // Records equal on every field fall back to the data set name, e.g. equal keys from "left" and
    // "right" order "left" first.
    String thisSet = recordDataSet == null ? "" : recordDataSet;
    String thatSet = other.getRecordDataSet() == null ? "" : other.getRecordDataSet();
    return thisSet.compareTo(thatSet);
  }

  @Override
  public JoinBinRecord copy() {
    return new JoinBinRecord(this.recordDataSet, super.copy().getRecord());
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    super.readFields(in);
    this.recordDataSet = in.readUTF();
  }

  @Override
  public void writeFields(DataOutput out)
      throws IOException {
    super.writeFields(out);
    out.writeUTF(this.recordDataSet == null ? "" : this.recordDataSet);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(recordDataSet == null ? "?" : recordDataSet);
    sb.append(" - [");
    for (int i = 0; i < record.getNumFields(); i++) {
      sb.append((Object) record.getField(i).getUnderlyingValue()).append(",");
    }
    sb.append("]");
    return sb.toString();
  }
}
