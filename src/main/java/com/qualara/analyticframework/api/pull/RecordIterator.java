package com.qualara.analyticframework.api.pull;

import com.qualara.datarecord.Record;

/** Pulls the records of a channel one by one. */
public interface RecordIterator<R extends Record> {

    boolean hasNext();

    R next();

    /** How far the iteration is, from 0 to 1; 0 when the source cannot tell. */
    default float getProgress() {
        return 0f;
    }
}
