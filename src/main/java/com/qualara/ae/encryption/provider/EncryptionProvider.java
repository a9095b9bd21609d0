package com.qualara.ae.encryption.provider;

import com.qualara.ae.encryption.provider.exception.EncryptionException;

/**
 * Encrypts and decrypts the secrets the stores keep (passwords, provider configurations).
 */
public interface EncryptionProvider {

	byte[] encrypt(byte[] toEncrypt) throws EncryptionException;

	byte[] decrypt(byte[] encryptedBytes) throws EncryptionException;

	/** Decrypts bytes given in Base64 form, as {@link #encryptAsBase64} gives them. */
	byte[] decrypt(String base64EncodedEncryptedBytes) throws EncryptionException;

	String encryptAsBase64(byte[] unencryptedBytes) throws EncryptionException;
}
