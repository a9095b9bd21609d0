/*
 * Describes a fixed-length CHAR value: its length and its stripped or padded text.
 */
package com.qualara.ae.hcatalogcommon;

public interface HCatalogChar {
	public int getCharacterLength();
	public String getStrippedValue();
	public String getPaddedValue();
}
