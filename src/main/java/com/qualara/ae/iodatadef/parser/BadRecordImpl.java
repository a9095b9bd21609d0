/*
 * Wraps a Record as a BadRecord, passing field lookups and the field count straight through to it.
 */
package com.qualara.ae.iodatadef.parser;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

public class BadRecordImpl implements BadRecord {

	private Record innerRecord;
	/**
	 * A null record is accepted here, but then each getter throws NullPointerException.
	 */
	public BadRecordImpl(Record inner) {
		this.innerRecord = inner;
	}
	@Override
	public DataVal getField(int i) {
		return innerRecord.getField(i);
	}

	@Override
	public int getNumFields() {
		return innerRecord.getNumFields();
	}

}
