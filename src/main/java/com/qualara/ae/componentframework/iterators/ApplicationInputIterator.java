package com.qualara.ae.componentframework.iterators;

import com.qualara.ae.componentframework.analytic.FieldType;
import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordIterator;

import java.nio.charset.StandardCharsets;

/**
 * The input records of a component, as the native layer pulls them: {@link #nextRecord()}, then
 * {@link #getValue(int)} for each field.
 */
public class ApplicationInputIterator {

	private final RecordIterator iterator;
	private final FieldType[] fieldsType;
	private Record record = null;

	public ApplicationInputIterator(RecordIterator iterator, FieldType[] fieldsType) {
		this.iterator = iterator;
		this.fieldsType = fieldsType;
	}

	/** The record as the component sees it. */
	protected Record asInput(Record rec) {
		return rec;
	}

	/** Moves to the next record; false at the end. Called by the native layer. */
	public boolean nextRecord() {
		record = iterator.hasNext() ? asInput(iterator.next()) : null;
		return record != null;
	}

	public int getFieldsNumber() {
		return fieldsType.length;
	}

	/**
	 * A value of the current record by its field's type: Long, Double (also dates and times), or a string as
	 * its UTF-8 bytes; null when missing. Called by the native layer.
	 */
	public Object getValue(int position) {
		switch (fieldsType[position]) {
		case LONG:
			return record.getLongValue(position);
		case STRING:
			String s = record.getStringValue(position);
			return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
		default:
			return record.getDoubleValue(position);
		}
	}

	/** Called by the native layer when its output iterator is rewound. */
	public void rewind() {
		iterator.rewind();
	}
}
