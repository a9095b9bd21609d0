package com.qualara.ae.orchestrator.commands.def;

import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datarecord.Record;

import java.util.Iterator;

/**
 * A command that takes realtime records and gives the channel of its output.
 */
public interface RealTimeDataProvider {

    RecordChannel notifyRealTimeData(Iterator<Record> inputRecords);
}
