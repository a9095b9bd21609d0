/*
 * Checked exception carrying a message and the underlying cause of a failed encryption or
 * decryption.
 */
package com.qualara.ae.encryption.provider.exception;

/**
 * Encryption or decryption failed.
 */
public class EncryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
