package com.qualara.datarecord;

/** A record: its values by position (0-based), in the order of the fields of its data model. */
public interface Record {

    DataVal getField(int pos);

    int getNumFields();
}
