package com.qualara.ae.orchestrator.engine.definitions;

import com.qualara.ae.orchestrator.engine.realtime.RealtimeRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * The input and output channels of a running realtime execution.
 */
public interface RealtimeState {

    RealtimeRecordChannel getRealtimeInput();

    RecordChannel getRealtimeOutput();
}
