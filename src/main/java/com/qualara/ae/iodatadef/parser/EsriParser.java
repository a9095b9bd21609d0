package com.qualara.ae.iodatadef.parser;

/**
 * Result is a boxed Boolean, so unboxing a null return throws NullPointerException.
 */
public interface EsriParser {
	/**
	 * To check if WKT is Invlaid
	 * @return true if invalid
	 */
	public Boolean isInvalidWKT();
}
