/*
 * Builds DER-style tag, length, value tokens by hand and checks which ones KerberosCredentials
 * turns into a Kerberos ticket. spnego nests a mechanism token inside a wrapper that names one
 * mechanism, and unwrap passes the bytes to KerberosCredentials and reads getKerberosTGT. Wrapped
 * and bare KRB5 tokens give back the Kerberos token, while other mechanisms and truncated input
 * give null.
 */
package com.qualara.ae.security.cred;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.qualara.ae.security.Consumer;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class KerberosCredentialsTest {

	static final byte[] SPNEGO = { 0x06, 0x06, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x02 };
	static final byte[] KRB5 = { 0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x12, 0x01, 0x02, 0x02 };
	static final byte[] NTLM = { 0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04, 0x01, (byte) 0x82, 0x37, 0x02, 0x02, 0x0A };

	/**
	 * Lengths up to 127 take one byte, and longer ones take 0x82 followed by two bytes, high
	 * first. The token below has 11 + 300 = 311 content bytes, written as 0x82 0x01 0x37.
	 */
	static byte[] tlv(int tag, byte[]... parts) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			content.writeBytes(p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.size();
		if (len > 127) {
			out.write(0x82);
			out.write(len >> 8);
		}
		out.write(len & 0xFF);
		out.writeBytes(content.toByteArray());
		return out.toByteArray();
	}

	static byte[] spnego(byte[] mech, byte[] mechToken) {
		byte[] negTokenInit = tlv(0x30, tlv(0xA0, tlv(0x30, mech)), tlv(0xA2, tlv(0x04, mechToken)));
		return tlv(0x60, SPNEGO, tlv(0xA0, negTokenInit));
	}

	byte[] unwrap(byte[] token) {
		return new KerberosCredentials(new Consumer("c"), token, true).getKerberosTGT();
	}

	@Test
	void spnegoTokenGivesItsKerberosMechToken() {
		byte[] krbToken = tlv(0x60, KRB5, new byte[300]);
		assertArrayEquals(krbToken, unwrap(spnego(KRB5, krbToken)));
		// A bare GSS Kerberos token is taken as it is.
		assertArrayEquals(krbToken, unwrap(krbToken));
	}

	@Test
	void otherMechanismsAndBadTokensGiveNoTicket() {
		assertNull(unwrap(spnego(NTLM, new byte[] { 1, 2, 3 })));
		assertNull(unwrap(tlv(0x60, NTLM, new byte[] { 1 })));
		// Declares five content bytes but holds only one.
		assertNull(unwrap(new byte[] { 0x30, 0x05, 0x01 }));
	}
}
