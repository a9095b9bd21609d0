package com.qualara.ae.security.asn1;

import java.util.Arrays;

/**
 * A cursor over the elements of one DER-encoded constructed value. Each getter reads the
 * element at the cursor and moves past it.
 */
public class Asn1 {

	private static final int CLASS_MASK = 0xC0;
	private static final int OID = 0x06;
	private static final int OCTET_STRING = 0x04;

	private final byte[] data;
	private int pos;
	private final int end;

	// Header of the element at pos, filled by readHeader.
	private int tagClass;
	private int tagNumber;
	private int contentStart;
	private int contentEnd;

	Asn1(byte[] data, int start, int end) {
		this.data = data;
		this.pos = start;
		this.end = end;
	}

	public boolean hasNext() {
		return pos < end;
	}

	/** True when the element at the cursor has the given class and tag number. */
	public boolean nextTag(int cls, int tag) throws Asn1Exception {
		if (!hasNext()) {
			return false;
		}
		readHeader();
		return tagClass == (cls & CLASS_MASK) && tagNumber == tag;
	}

	/** Reads an OBJECT IDENTIFIER and gives it in dotted form. */
	public String getOid() throws Asn1Exception {
		expect(0x00, OID);
		StringBuilder sb = new StringBuilder();
		long value = 0;
		boolean first = true;
		for (int i = contentStart; i < contentEnd; i++) {
			value = (value << 7) | (data[i] & 0x7F);
			if ((data[i] & 0x80) == 0) {
				if (first) {
					long x = Math.min(value / 40, 2);
					sb.append(x).append('.').append(value - 40 * x);
					first = false;
				} else {
					sb.append('.').append(value);
				}
				value = 0;
			}
		}
		pos = contentEnd;
		return sb.toString();
	}

	/** Reads the context-specific element [tag] holding a SEQUENCE and gives a cursor over it. */
	public Asn1 getSequence(int tag) throws Asn1Exception {
		Asn1 inner = open(0x80, tag);
		return inner.open(0x00, Asn1Decoder.SEQUENCE);
	}

	/** Reads the context-specific element [tag] and gives the DER encoding of the value inside. */
	public byte[] getDEREncoding(int tag) throws Asn1Exception {
		expect(0x80, tag);
		pos = contentEnd;
		return Arrays.copyOfRange(data, contentStart, contentEnd);
	}

	/** Reads the context-specific element [tag] holding an OCTET STRING and gives its bytes. */
	public byte[] getOctetString(int tag) throws Asn1Exception {
		Asn1 inner = open(0x80, tag);
		inner.expect(0x00, OCTET_STRING);
		return Arrays.copyOfRange(data, inner.contentStart, inner.contentEnd);
	}

	/** Reads the element with the given class and tag and gives a cursor over its contents. */
	Asn1 open(int cls, int tag) throws Asn1Exception {
		expect(cls, tag);
		pos = contentEnd;
		return new Asn1(data, contentStart, contentEnd);
	}

	private void expect(int cls, int tag) throws Asn1Exception {
		if (!nextTag(cls, tag)) {
			throw new Asn1Exception("Expected tag " + tag + " of class " + cls + " at offset " + pos);
		}
	}

	private void readHeader() throws Asn1Exception {
		int p = pos;
		int first = data[p++] & 0xFF;
		tagClass = first & CLASS_MASK;
		tagNumber = first & 0x1F;
		if (tagNumber == 0x1F) {
			tagNumber = 0;
			int b;
			do {
				check(p);
				b = data[p++] & 0xFF;
				tagNumber = (tagNumber << 7) | (b & 0x7F);
			} while ((b & 0x80) != 0);
		}
		check(p);
		int len = data[p++] & 0xFF;
		if (len > 0x7F) {
			int n = len & 0x7F;
			if (n == 0 || n > 4) {
				throw new Asn1Exception("Unsupported length at offset " + pos);
			}
			len = 0;
			for (int i = 0; i < n; i++) {
				check(p);
				len = (len << 8) | (data[p++] & 0xFF);
			}
		}
		if (len < 0 || len > end - p) {
			throw new Asn1Exception("Length past the end at offset " + pos);
		}
		contentStart = p;
		contentEnd = p + len;
	}

	private void check(int p) throws Asn1Exception {
		if (p >= end) {
			throw new Asn1Exception("Truncated element at offset " + pos);
		}
	}
}
