package com.qualara.ae.componentframework.iterators;

import com.qualara.ae.componentframework.analytic.FieldType;
import com.qualara.ae.componentframework.analytic.Record;
import com.qualara.ae.componentframework.analytic.RecordIterator;

/**
 * Input records reordered to the model's input fields: position i reads the input field fieldMapping[i].
 */
public class MappedApplicationInputIterator extends ApplicationInputIterator {

	private final int[] fieldMapping;

	public MappedApplicationInputIterator(RecordIterator iterator, FieldType[] modelCapsInputTypes, int[] fieldMapping) {
		super(iterator, modelCapsInputTypes);
		this.fieldMapping = fieldMapping;
	}

	@Override
	protected Record asInput(Record rec) {
		return new MappedRecord(rec, fieldMapping);
	}
}
