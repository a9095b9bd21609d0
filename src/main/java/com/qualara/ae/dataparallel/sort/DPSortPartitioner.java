/*
 * Sends each record to a partition chosen from a hash of its key's left-side sort fields, so
 * records with equal left fields share a partition; the value and right side play no part.
 */
package com.qualara.ae.dataparallel.sort;

import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.ae.mapreduce.common.sort.SortableBinRecord;
import com.qualara.datarecord.DataVal;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.Partitioner;

public class DPSortPartitioner implements Partitioner<DualSortableBinRecord, BinRecord> {
    @Override
    public void init(JobProperties jobProperties) {

    }

    @Override
    public int getPartition(DualSortableBinRecord key, BinRecord value, int numPartitions) {

        SortableBinRecord left = key.getLeft();
        StringBuilder firstSortValues = new StringBuilder();
        // Each field becomes its text plus a comma, with nulls written as "$null$".
        for (int i = 0; i < left.getNumFields(); i++) {
            DataVal fieldValue = left.getField(i);
            if (!fieldValue.isNull()) {
                firstSortValues.append(fieldValue.getUnderlyingValue().toString()).append(",");
            } else {
                firstSortValues.append("$null$").append(",");
            }
        }
        // The remainder lies strictly between -numPartitions and numPartitions, so abs yields
        // 0..numPartitions-1; e.g. hash -7 with 3 partitions gives -1, then 1.
        int partition = Math.abs(firstSortValues.toString().hashCode() % numPartitions);
        return partition;
    }
}
