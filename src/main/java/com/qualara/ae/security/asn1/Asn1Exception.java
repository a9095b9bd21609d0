package com.qualara.ae.security.asn1;

/**
 * The bytes read are not the ASN.1 (DER) structure expected.
 */
public class Asn1Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Asn1Exception(String message) {
		super(message);
	}
}
