package com.qualara.ae.executionshelldef;

import com.qualara.analyticframework.api.listeners.RecordListener;

/**
 * A runner that hands the records it produces to a listener.
 */
public interface RecordListenerAware {

    void setRecordListener(RecordListener listener);
}
