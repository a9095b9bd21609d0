/*
 * Maps each record to a composite key holding two sortable views of it, one over the primary
 * fields and directions and one over the secondary ones, and emits the whole record as the value.
 * It relies on the inherited emitter, fields and directions already being set.
 */
package com.qualara.ae.mapreduce.sort.job.computing.sort;

import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.ae.mapreduce.sort.job.computing.SortMapperCommon;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.binaries.BinRecord;

public class SortMapper extends SortMapperCommon<DualSortableBinRecord, BinRecord> {

    @Override
    protected void yieldRecord(final Record rec) {
        final SortableBinRecord sbrL = new SortableBinRecord(fieldsIndexes, directions, rec);
        final SortableBinRecord sbrR = new SortableBinRecord(secondaryFieldsIndexes, secondaryDirections, rec);
        outputEmitter.emit(new DualSortableBinRecord(sbrL, sbrR), new BinRecord(rec));
    }

}
