/*
 * Hands out the split, record, serializer, schema and consumer components; HCatalogService
 * implements it by delegating to a Hive-version-specific class.
 */
package com.qualara.ae.hcatalogcommon;

public interface HCatalogCommon {	
	
	HCatalogInputSplitProvider getHCatalogInputSplitProvider();
	
	HCatalogRecordProvider getHCatalogRecordProvider();
	
	HCatalogInputSplitSerializer getHCatalogInputSplitSerializer();
	
	HCatalogSchemaProvider getHCatalogSchemaProvider();

	HCatalogRecordConsumer getHCatalogRecordConsumer();

}
