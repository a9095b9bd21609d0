/*
 * Read-only view of a DECIMAL value: its scale, precision and double conversion.
 */
package com.qualara.ae.hcatalogcommon;

public interface HCatalogDecimal {
	
	int getScale();
	
	int getPrecision();
	
	double doubleValue();
}
