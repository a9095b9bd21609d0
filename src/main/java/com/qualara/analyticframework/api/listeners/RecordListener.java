package com.qualara.analyticframework.api.listeners;

import com.qualara.datarecord.Record;

/** Told of each record a component outputs. */
public interface RecordListener extends ExecutionListener {

    void onRecord(String id, String channelName, Record record);
}
