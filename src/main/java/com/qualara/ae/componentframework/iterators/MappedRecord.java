/*
 * Presents another Record with its field positions remapped, so that position i reads field
 * fieldsMapping[i] of the wrapped record. This lets fields be reordered, repeated or left out; for
 * example, the mapping {2,0} makes position 0 return field 2.
 */
package com.qualara.ae.componentframework.iterators;

import com.qualara.ae.componentframework.analytic.Record;

/**
 * Record that maps positions of fields
 *
 */
public class MappedRecord implements Record {

	private Record originalRecord = null;
	private int[] fieldsMapping = null;
	
	public MappedRecord(Record rec, int[] fieldsMapping) {
		this.originalRecord = rec;
		this.fieldsMapping = fieldsMapping;
	}
	
	@Override
	public Double getDoubleValue(int position) {
		return originalRecord.getDoubleValue(fieldsMapping[position]);
	}

	@Override
	public Long getLongValue(int position) {
		return originalRecord.getLongValue(fieldsMapping[position]);
	}

	@Override
	public String getStringValue(int position) {
		return originalRecord.getStringValue(fieldsMapping[position]);
	}

	@Override
	public String asString(int position) {
		return originalRecord.asString(fieldsMapping[position]);
	}

	@Override
	public int getFieldsNumber() {
		// The field count is the length of the mapping, not the wrapped record's own field count.
		return fieldsMapping.length;
	}
	

}
