package com.qualara.ae.client.meta.records;

import com.qualara.datamodel.DataModel;

/**
 * A channel of records an execution gives: its name, its records and their data model.
 */
public interface RecordChannelSpec {

	String getName();

	RecordIteratorSpec getRecordIterator();

	DataModel getDataModel();
}
