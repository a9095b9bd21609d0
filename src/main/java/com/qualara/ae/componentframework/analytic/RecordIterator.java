package com.qualara.ae.componentframework.analytic;

import java.util.Iterator;

/**
 * Records of a component, from the first again after rewind.
 */
public interface RecordIterator extends Iterator<Record> {

	void rewind();
}
