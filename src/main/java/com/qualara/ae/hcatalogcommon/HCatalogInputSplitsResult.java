/*
 * Result of computing splits: the InputSplit list plus the configuration to use with those splits.
 */
package com.qualara.ae.hcatalogcommon;

import java.util.List;
import java.util.Map;

import org.apache.hadoop.mapreduce.InputSplit;

public interface HCatalogInputSplitsResult {

	List<InputSplit> getInputSplits();

	Map<String, String> getConfiguration();

}
