/*
 * Stand-in for the M3R in-memory map-reduce engine (com.ibm.m3r.java), which is not served
 * publicly. Written from its callers in this project (283_m3r, 284_m3r); it runs a job's map,
 * sort/partition and reduce in this process.
 */
package com.ibm.m3r.java;

import java.util.Comparator;

/**
 * A job as the engine runs it: setupJob, then getMappersPerPlace() map tasks (each reads
 * openMapInput(rank)), the map output partitioned by partitionK2 into getReducersPerPlace()
 * partitions and sorted by getComparator(), then one reduce task per partition whose output goes
 * to writeReduceOutput; cleanupJob at the end. With no reducers, the map output goes to
 * writeReduceOutput of the mapper's rank.
 */
public interface Job<K1, V1, K2, V2, K3, V3> {

	void setupJob();

	void cleanupJob();

	int getMappersPerPlace();

	int getReducersPerPlace();

	Mapper<K1, V1, K2, V2> getMapper(int rank);

	Reducer<K2, V2, K3, V3> getReducer(int rank);

	Reducer<K2, V2, K2, V2> getCombiner();

	PairIterator<K1, V1> openMapInput(int rank);

	void closeMapInput(int rank);

	void openReduceOutput(int rank);

	void closeReduceOutput(int rank);

	void writeReduceOutput(int rank, K3 key, V3 value);

	int partitionK2(K2 key, V2 value, int numPartitions);

	Comparator<K2> getComparator();

	Comparator<K2> getGroupingComparator();

	int getFlags();

	SortingParameters getSortingParameters(int rank);

	long memoryBudget();

	long mapOutputBufferSize();

	Converter<K2, V2> getConverter(boolean isMapper, int rank);

	JobDeserializer<K1, V1, K2, V2, K3, V3> getJobDeserializer();

	byte[] serializeJob();

	int getConcurrentMapTasksPerPlace();

	int getConcurrentReduceTasksPerPlace();
}
