package com.qualara.analyticframework.api.pull;

import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;

/** A named stream of records over a data model. */
public interface RecordChannel {

    String getName();

    DataModel getDataModel();

    RecordIterator<? extends Record> getRecordIterator();
}
