package com.qualara.ae.excelparser2;

import com.qualara.datarecord.Record;

/**
 * Turns a spreadsheet row into a record.
 */
interface RecordBuilder {
    Record createRecord(SSRow row);
}
