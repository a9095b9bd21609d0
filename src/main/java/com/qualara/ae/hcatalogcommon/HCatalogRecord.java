/*
 * Read-only positional access to a record's fields, plus a value normalizer.
 */
package com.qualara.ae.hcatalogcommon;

public interface HCatalogRecord {
	Object get(int index);
	int size();
	Object normalize(final Object value);
}
