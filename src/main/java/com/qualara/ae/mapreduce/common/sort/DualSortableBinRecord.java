/*
 * Pairs two SortableBinRecord keys into one composite key that is written and read as left then
 * right, and is ordered by left first with right breaking ties. For field access both sides act as
 * one flat row, left fields first, split at the cached left field count. That count is set in the
 * constructors and again in every readFields, so it follows the left record currently held.
 */
package com.qualara.ae.mapreduce.common.sort;

import com.qualara.datarecord.DataVal;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DualSortableBinRecord extends BinRecord {
	
	private SortableBinRecord left; 
	private SortableBinRecord right;
	
	/**
	 * Split point between left and right positions in getField and part of the total in
	 * getNumFields.
	 */
	private int leftFieldsNo;
	
	public DualSortableBinRecord() {
		super();
		left=new SortableBinRecord();
		right=new SortableBinRecord();
		leftFieldsNo =0;
	}
	
	public DualSortableBinRecord(SortableBinRecord left, SortableBinRecord right) {
		super();
		this.left = left;
		this.right = right;
		this.leftFieldsNo = left.getNumFields();
	}
	
	@Override
	public DualSortableBinRecord copy() {
		// Both sides are copied separately; the constructor then takes the field count from the
		// copied left record.
		return new DualSortableBinRecord(left.copy(),right.copy());
	}

	@Override
	public void readFields(DataInput in) throws IOException {	
		left.readFields(in);
		// Refreshed on each read so that getField splits at the size of the left record just read.
		leftFieldsNo=left.getNumFields();
		right.readFields(in);
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		left.writeFields(out);
		right.writeFields(out);
	}

	public int compareTo(Binary o) {		
		DualSortableBinRecord sortable=(DualSortableBinRecord)o;		
		int compVal=0;
		// Right is compared only when left ties, for example left 0 and right -1 gives -1.
		if((compVal=left.compareTo(sortable.left))==0){
			return right.compareTo(sortable.right);
		}
		return compVal;
	}

	// Fields of the left record come first, followed by those of the right record
	@Override
	public DataVal getField(int pos) {
		// With leftFieldsNo 2, position 3 maps to right field 1 and position 1 stays on left.
		if (pos>=leftFieldsNo)
			return right.getField(pos-leftFieldsNo);
		else
			return left.getField(pos);
	}

	@Override
	public int getNumFields() {
		return leftFieldsNo + right.getNumFields();
	}	
	
	public SortableBinRecord getLeft() {
		return left;
	}
	
	public SortableBinRecord getRight() {
		return right;
	}

}
