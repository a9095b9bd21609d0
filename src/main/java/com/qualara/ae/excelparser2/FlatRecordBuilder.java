/*
 * Wraps a spreadsheet row as a record whose fields are the row's cells, one field per cell, read
 * directly from the row.
 */
package com.qualara.ae.excelparser2;

import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;

/**
 * Flat Record Builder returns record backed by SSRow
 *
 */

class FlatRecordBuilder implements RecordBuilder  {
    
    public Record createRecord(final SSRow row) {
        return new Record() {
            @Override
            public DataVal getField(int pos) {
                // Each call reads the cell from the row again, so the record holds no copied
                // values.
                return row.get(pos).getDataVal();
            }

            @Override
            public int getNumFields() {
                return row.size();
            }
        };        
    }
    
}
