/*
 * Pairs an InputSplit read back from bytes with the configuration stored alongside it.
 */
package com.qualara.ae.hcatalogcommon;

import java.util.Map;

import org.apache.hadoop.mapreduce.InputSplit;

public interface HCatalogInputSplitDeserializationResult {

	Map<String, String> getConfiguration();

	InputSplit getInputSplit();

}
