/*
 * Yields a single HCatRecord; record consumers take an iterator of these providers.
 */
package com.qualara.ae.hcatalogcommon;

import org.apache.hive.hcatalog.data.HCatRecord;

public interface HCatRecordProvider {
	HCatRecord getHCatRecord();
}
