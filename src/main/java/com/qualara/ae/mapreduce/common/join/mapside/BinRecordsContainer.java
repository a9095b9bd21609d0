/*
 * Carries one branch's records as a single key value: the branch and location strings plus a
 * stream of records, taken lazily from a cache when written and gathered into a list when read.
 * writeFields consumes the same iterator that hasNext and next use, so after a write or a full
 * walk the records are only available again after rewind restarts the iterator from the cache the
 * container was built with.
 */
package com.qualara.ae.mapreduce.common.join.mapside;

import com.qualara.ae.mapreduce.common.cache.ReadableCache;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.input.BranchAwareKey;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Writes list of records 
 */
public class BinRecordsContainer implements Binary, Iterator<Record>, BranchAwareKey {

	private String branch;
	private String location;
	
	private Iterator<Record> iterator;

	private ReadableCache<Record> buf;
	
	public BinRecordsContainer() {
	}
	
	public BinRecordsContainer(String branch, String location, ReadableCache<Record> buf) {
		this.branch = branch;
		this.location = location;
		this.buf = buf;
		this.iterator = this.buf.iterator();
	}
	
	public boolean hasNext() {
		return iterator.hasNext();
	}

	public Record next() {
		return iterator.next();
	}

	public void remove() {
	}


	/**
	 * Every container compares equal to every other, and sorts before any other Binary type.
	 */
	@Override
	public int compareTo(Binary o) {
		if (o instanceof BinRecordsContainer) {
			return 0;
		}
		else {
			return -1;
		}
	}

	@Override
	public void readFields(DataInput in) throws IOException {
	    // Each optional string is preceded by a presence flag, mirroring writeFields.
	    boolean isThere = in.readBoolean();
	    if (isThere) {
	      this.branch = in.readUTF();  
	    }
	    isThere = in.readBoolean();
	    if (isThere) {
	      this.location = in.readUTF();  
	    }
		LinkedList<Record> records = new LinkedList<Record>();
		Record rec = null;
		// The stream carries no record count, so reading stops at the first read that throws or
		// returns null.
		do {
			try {
				rec = RecordBinary.read(in);
				records.add(rec);
			}
			catch (Exception ex) {
				rec = null;
			}
		} while (rec != null);
		
		this.iterator = records.iterator();	
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
	  out.writeBoolean(this.branch != null);
      if (this.branch != null) {
        out.writeUTF(this.branch);
      }
      out.writeBoolean(this.location != null);
      if (this.location != null) {
        out.writeUTF(this.location);
      }
      while (iterator.hasNext()) {
        RecordBinary.write(iterator.next(), out);
      }
	}

	@Override
	public String getBranch() {
		return branch;
	}

  public void rewind() {
    this.iterator = buf.iterator();
  }
	
}
