package com.qualara.analyticframework.api.pull;

/** A record channel whose records the component writes itself in its own format. */
public interface CustomRecordChannel extends RecordChannel {
}
