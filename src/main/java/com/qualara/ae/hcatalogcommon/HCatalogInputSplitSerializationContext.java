/*
 * Bundles a split, its configuration and the DataOutput that serialization writes them to.
 */
package com.qualara.ae.hcatalogcommon;

import java.io.DataOutput;
import java.util.Map;

import org.apache.hadoop.mapreduce.InputSplit;

public interface HCatalogInputSplitSerializationContext {
	Map<String, String> getConfiguration();
	InputSplit getInputSplit();
	DataOutput getDataOutput();
}
