/*
 * Routes each sort key to a reducer by locating the left (primary) part of the key among split
 * points that PartitionerHandler builds from the partition file. init must run before getPartition
 * because it parses the sort directions and the file location from job properties. With no split
 * points, every key goes to partition 0, and any index past the reducer count is clamped to the
 * last reducer.
 */
package com.qualara.ae.mapreduce.sort.job.computing.sort;

import com.qualara.ae.mapreduce.common.sort.DualSortableBinRecord;
import com.qualara.ae.mapreduce.common.sort.SortCommon;
import com.qualara.ae.mapreduce.sort.job.computing.PartitionerHandler;
import com.qualara.analyticframework.directorapi.plans.mixins.SortSpec;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.job.JobProperties;
import com.qualara.mapreduce.job.Partitioner;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * a partitioner for the sort - this is the hook in the map/reduce
 */
public class SortPartitioner implements Partitioner<DualSortableBinRecord, BinRecord> {

    private static final Logger log = Logger.getLogger(SortPartitioner.class);

    /**
     * Null until init runs, so calling getPartition earlier throws a NullPointerException.
     */
    PartitionerHandler partitioner;

    @Override
    public void init(final JobProperties jobProperties) {
        final String sortDirectionProp = jobProperties.get("sort.fields.direction");

        final SortSpec.Direction[] directions = SortCommon.buildDirectionList(sortDirectionProp);
        final String partitionFilePath = jobProperties.get("partition.location");

        partitioner = new PartitionerHandler(directions,partitionFilePath);
    }

    @Override
    public int getPartition(final DualSortableBinRecord key, final BinRecord value, final int numPartitions) {

        // Only the left, primary half of the key decides the route, so the secondary ordering
        // never affects which reducer gets a record.
        final int partition = partitioner.getSplitPoints() > 0 ? partitioner.findPartition(key.getLeft()) : 0;

        if (partition >= numPartitions) {
            if (log.isEnabledFor(Level.DEBUG)) {
                log.debug("Partition: " + partition + " numPartitions: " + numPartitions);
            }
            // Clamping keeps the index in range: if findPartition returns 5 with 4 reducers, the
            // key goes to partition 3.
            return numPartitions - 1;
        }
        return partition;
    }

}
