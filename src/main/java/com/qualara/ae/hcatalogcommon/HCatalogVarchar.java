/*
 * View of a VARCHAR value: its character length and its text.
 */
package com.qualara.ae.hcatalogcommon;

public interface HCatalogVarchar {
	public int getCharacterLength();
	public String getValue();
}
