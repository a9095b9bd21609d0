/*
 * Consumes an iterator of HCatRecord providers, using configuration and data model from the writer
 * context.
 */
package com.qualara.ae.hcatalogcommon;

import java.io.IOException;
import java.util.Iterator;

public interface HCatalogRecordConsumer {
	
	void consumeRecords(
		final Iterator<HCatRecordProvider> records,
		final HCatalogWriterContext context) throws IOException;
}
