/*
 * Supplies configuration and the DataModel to a record consumer while it writes.
 */
package com.qualara.ae.hcatalogcommon;

import com.qualara.datamodel.DataModel;

import java.util.Map;

public interface HCatalogWriterContext {
	Map<String, String> getConfiguration();
	DataModel getDataModel();
}
