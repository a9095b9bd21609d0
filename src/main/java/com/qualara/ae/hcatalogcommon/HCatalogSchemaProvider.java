/*
 * Builds an HCatalogSchema from an input split, a filter string, an explicit field list, or a
 * context naming the database, table and filter. It also creates a single field schema from a name
 * and a type.
 */
package com.qualara.ae.hcatalogcommon;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.mapreduce.InputSplit;

public interface HCatalogSchemaProvider {

	HCatalogSchema getHCatalogSchema(InputSplit inputSlit);
	
	HCatalogSchema getHCatalogSchema(String filterString) throws IOException;
	
	HCatalogSchema getHCatalogSchema(List<HCatalogFieldSchema> hcatalogfieldSchemas) throws IOException;
	
	HCatalogFieldSchema getHCatalogFieldSchema(String fieldName, HCatalogFieldSchema.Type type) throws IOException;
	
	HCatalogSchema getHCatalogSchema(HCatalogSchemaProviderContext contex) throws IOException;
	
}
