/*
 * Keeps selected field values of a Record together with an ASC or DESC direction for each field,
 * and orders records field by field. The first field that is not equal decides the order, and its
 * sign is flipped for a DESC field. The written form is an int count, then one boolean per field
 * that is true for ASC, then the field values as a record through RecordBinary, and readFields
 * reads them back in that order. equals is built on compareTo.
 */
package com.qualara.ae.mapreduce.common.sort;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.RecordBinary;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.utilities.i18n.LocException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SortableBinRecord extends BinRecord {

	private static final Logger log = Logger.getLogger(SortableBinRecord.class);
	protected DataVal[] sortFields=null;
	protected SortSpec.Direction[] sortFieldsDirections=null;
	/**
	 * Leaves both arrays null, so readFields or field assignment must run before any comparison or
	 * field access.
	 */
	public SortableBinRecord(){}
		
	/**
	 * Each position takes the value at the matching index, so indexes {3,0} copy record field 3 to
	 * position 0 and field 0 to position 1; the directions array is indexed by those same
	 * positions.
	 */
	public SortableBinRecord(int[] sortIndexes, SortSpec.Direction[] sortDirections, Record rec) {
		super(null);
		
		sortFields=new DataVal[sortIndexes.length];
		for (int i = 0; i < sortIndexes.length; i++) {
			sortFields[i]=rec.getField(sortIndexes[i]);
		}
		sortFieldsDirections=sortDirections;
	}

	/**
	 * The loop walks this record's field count over the other record too. If an ASC field compares
	 * as -1 the result is -1, and on a DESC field it becomes +1.
	 */
	public int compareTo(Binary o) {
		SortableBinRecord sortable = (SortableBinRecord) o;
		for (int i = 0; i < getNumFields(); i++) {
			DataVal thisVal= getField(i);
			DataVal thatVal= sortable.getField(i);			
			int comparVal=0;
			if((comparVal= thisVal.compareTo(thatVal))!=0){   
				if (sortFieldsDirections[i]==SortSpec.Direction.DESC)
					comparVal= -comparVal;
				return comparVal;
			} 
		}
		return 0;
	}
	
	@Override
	public SortableBinRecord copy() {
		// The copy refers to the same field and direction arrays as this record.
		SortableBinRecord copy= new SortableBinRecord();
		copy.sortFields=sortFields;
		copy.sortFieldsDirections=sortFieldsDirections;
		return copy;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o==null || !(o instanceof SortableBinRecord))
			return false;
		// True only when every sort field compares as zero, directions aside.
		return 0==compareTo((SortableBinRecord)o);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		int sortFieldsNo= in.readInt();
		sortFields=new DataVal[sortFieldsNo];
		sortFieldsDirections=new SortSpec.Direction[sortFieldsNo];
		for (int i = 0; i < sortFieldsNo; i++) {
			// Directions come before the record body, matching the order used by writeFields.
			boolean asc= in.readBoolean();
			sortFieldsDirections[i]= asc?SortSpec.Direction.ASC:SortSpec.Direction.DESC;			
		}
		Record record=RecordBinary.read(in);
		for (int i = 0; i < sortFieldsNo; i++) {
			// Sort values are taken by position from the record read back.
			sortFields[i]=record.getField(i);
		}		
	}

	@Override
	public void writeFields(DataOutput out) throws IOException {
		try {
			out.writeInt(sortFieldsDirections.length);
			for (int i = 0; i < sortFieldsDirections.length; i++) {
				out.writeBoolean(SortSpec.Direction.ASC==sortFieldsDirections[i]);
			}
			RecordBinary.write(this,out); // a NrecordBinary ? to store the direction vector?			
		} catch (Exception e) {
			if (log.isEnabledFor(Level.ERROR))
				log.error("ERROR",e);
			// Any failure, IOException included, is logged and then rethrown as a LocException
			// with the sort-failure code.
			throw new LocException(ApplicationCode.ANALYTIC_SORT_OPERATION_FAILURE, e);			
		}			
	}

	@Override
	public DataVal getField(int pos) {
		return sortFields[pos];
	}

	@Override
	public int getNumFields() {		
		return sortFields.length;
	}	
}
