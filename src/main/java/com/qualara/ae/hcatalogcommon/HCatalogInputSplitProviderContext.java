/*
 * Inputs for computing splits: configuration map, database, table name, filter and region.
 */
package com.qualara.ae.hcatalogcommon;

import java.util.Map;

public interface HCatalogInputSplitProviderContext {

	Map<String, String> getConfiguration();
	
	String getDatabase();
	
	String getTableName();
	
	String getFilter();
	
	String getRegion();
	
}
