package com.qualara.ae.security.asn1;

/**
 * Opens DER-encoded structures for reading with an {@link Asn1} cursor.
 */
public final class Asn1Decoder {

	/** Universal tag of a SEQUENCE (constructed). */
	static final int SEQUENCE = 0x10;

	private Asn1Decoder() {
	}

	/**
	 * Reads an element with the given tag class (0x40 application, 0x80 context-specific) and tag
	 * number whose contents are implicitly a sequence, such as the [APPLICATION 0] of a GSS token.
	 * @return a cursor over the contents
	 */
	public static Asn1 readImplicitSequence(byte[] data, int tagClass, int tag) throws Asn1Exception {
		Asn1 outer = new Asn1(data, 0, data.length);
		return outer.open(tagClass, tag);
	}

	/** Reads a universal SEQUENCE and gives a cursor over its elements. */
	public static Asn1 readSequence(byte[] data) throws Asn1Exception {
		Asn1 outer = new Asn1(data, 0, data.length);
		return outer.open(0x00, SEQUENCE);
	}
}
