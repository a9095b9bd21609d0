/*
 * Implements EncryptionProvider with pass-through encrypt and decrypt. The Base64 methods only
 * convert between text and bytes around those calls.
 */
package com.qualara.ae.embedded.impl;

import com.qualara.ae.encryption.provider.EncryptionProvider;
import com.qualara.ae.encryption.provider.exception.EncryptionException;

import org.apache.commons.codec.binary.Base64;

public class EmbeddedEncryptionProvider implements EncryptionProvider
{
	/**
	 * Returns the same array object it was given, so a caller that changes the result also changes
	 * its input.
	 */
	public byte[] encrypt(byte[] toEncrypt) throws EncryptionException
	{
		return toEncrypt;
	}
	
	public byte[] decrypt(byte[] encryptedBytes) throws EncryptionException
	{
		return encryptedBytes;
	}
	
	public byte[] decrypt(String base64EncodedEncryptedBytes) throws EncryptionException
	{
		return decrypt(Base64.decodeBase64(base64EncodedEncryptedBytes));
	}
	
	public String encryptAsBase64(byte[] unencryptedBytes) throws EncryptionException
	{
		return Base64.encodeBase64String(encrypt(unencryptedBytes));
	}
}
