package com.qualara.mapreduce.job;

/** Sends a map output pair to one of the reduce partitions. */
public interface Partitioner<K, V> {

	void init(JobProperties properties);

	int getPartition(K key, V value, int numPartitions);
}
