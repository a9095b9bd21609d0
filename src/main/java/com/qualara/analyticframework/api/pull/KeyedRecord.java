package com.qualara.analyticframework.api.pull;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/** A record with the key of the group it belongs to; its values are those of the record. */
public class KeyedRecord implements Record {

    private final String key;
    private final Record record;

    public KeyedRecord(String key, Record record) {
        this.key = key;
        this.record = record;
    }

    public String getKey() {
        return key;
    }

    public Record getRecord() {
        return record;
    }

    /** A copy that keeps the current values, also if the record is later reused by its source. */
    public KeyedRecord copy() {
        return new KeyedRecord(key, copyOf(record));
    }

    static Record copyOf(Record r) {
        final DataVal[] vals = new DataVal[r.getNumFields()];
        for (int i = 0; i < vals.length; i++) {
            vals[i] = r.getField(i);
        }
        return new Record() {
            @Override
            public DataVal getField(int pos) {
                return vals[pos];
            }

            @Override
            public int getNumFields() {
                return vals.length;
            }
        };
    }

    @Override
    public DataVal getField(int pos) {
        return record.getField(pos);
    }

    @Override
    public int getNumFields() {
        return record.getNumFields();
    }
}
