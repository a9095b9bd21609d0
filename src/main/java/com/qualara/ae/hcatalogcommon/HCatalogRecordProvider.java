/*
 * Iterates the HCatalog records of one input split, and builds a record from a list of values.
 */
package com.qualara.ae.hcatalogcommon;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.mapreduce.InputSplit;

public interface HCatalogRecordProvider {

	Iterator<HCatalogRecord> iterator(InputSplit inputSlit, HCatalogRecordProviderContext context) throws IOException;
		
	HCatalogRecord createRecord(List<Object> values);

}
