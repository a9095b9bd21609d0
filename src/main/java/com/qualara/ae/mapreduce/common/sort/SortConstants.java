/*
 * Holds shared string key names for primary and secondary sort field lists and directions,
 * partition and sampling locations, records per sample and split count, plus a comma separator and
 * a fixed sampling size.
 */
package com.qualara.ae.mapreduce.common.sort;

public interface SortConstants {
    public static final String FIELDS_SEPARATOR = ",";

    /**
     * Constant names are spelled FILEDS, so references must use that exact spelling.
     */
    public static final String SORTING_FILEDS_LIST = "sort.fields.list";

    public static final String SORTING_FILEDS_DIRECTION = "sort.fields.direction";

    public static final String SECONDARY_SORTING_FILEDS_LIST = "secondary.sort.fields.list";

    public static final String SECONDARY_SORTING_FILEDS_DIRECTION = "secondary.sort.fields.direction";

    public static final String PARTITION_LOCATION = "partition.location";

    public static final String SAMPLING_LOCATION = "sampling.location";

    public static final String RECORDS_PER_SAMPLE = "records.per.sample";
    
    public static final String TOTAL_SPLITS_NO = "total.splits.no";

    /**
     * This is the only numeric constant; it is a size value, not a key name.
     */
    public static final int PARTITION_SAMPLING_SIZE = 100000;
}
