package com.qualara.ae.iodatadef.parser;

import com.qualara.datarecord.Record;

/** A record a parser could not read correctly; consumers count it as a read error. */
public interface BadRecord extends Record {
}
