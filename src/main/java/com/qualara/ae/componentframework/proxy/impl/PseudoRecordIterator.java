/*
 * Wraps a single record as a RecordIterator so that score can pass one record at a time to the
 * wrapper's processRecord.
 */
package com.qualara.ae.componentframework.proxy.impl;

import com.qualara.ae.componentframework.CFMessages;
import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordIterator;
import com.qualara.ae.componentframework.exception.ComponentFrameworkException;
import com.qualara.utilities.i18n.LocMsg;

public class PseudoRecordIterator implements RecordIterator {
	
	private Record currentRecord;
	
	boolean wasIterated = false;
	
	public PseudoRecordIterator(final Record record){
		currentRecord = record;
	}

	public boolean hasNext() {
		return !wasIterated;
	}

	/**
	 * Returns the same record on every call; only hasNext changes, and rewind makes it report that
	 * record again.
	 */
	public Record next() {
		wasIterated = true;
		return currentRecord;
	}

	public void remove() {
		throw new ComponentFrameworkException(new LocMsg(CFMessages.REMOVE_UNSUPPORTED));
	}

	public void rewind() {
		wasIterated = false;
	}

}
