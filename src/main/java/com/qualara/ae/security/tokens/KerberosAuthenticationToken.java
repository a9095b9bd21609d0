package com.qualara.ae.security.tokens;

import java.util.Base64;

/**
 * The Kerberos ticket a user logged in with, handed on in serialized (Base64) form.
 */
public class KerberosAuthenticationToken implements AuthenticationToken {

	private static final long serialVersionUID = 1L;

	private final byte[] ticket;

	public KerberosAuthenticationToken(byte[] ticket) {
		this.ticket = ticket.clone();
	}

	public byte[] getTicket() {
		return ticket.clone();
	}

	public String getSerializedKerberosAuthenticationToken() {
		return Base64.getEncoder().encodeToString(ticket);
	}
}
