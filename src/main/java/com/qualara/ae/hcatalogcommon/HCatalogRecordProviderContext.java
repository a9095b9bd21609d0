/*
 * Carries the configuration map used while reading records from a split.
 */
package com.qualara.ae.hcatalogcommon;

import java.util.Map;

public interface HCatalogRecordProviderContext {

	Map<String, String> getConfiguration();

}
