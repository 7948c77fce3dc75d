/*
 * Hashes a string's UTF-8 bytes with MD5 into 16 bytes, which AsiaCipher hex-encodes for its
 * prefix check.
 */
package com.jalnovia.a4.core.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class EncryptMD5
{
	public static byte[] encrypt(String data) throws NoSuchAlgorithmException
	{
		return MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
	}
}
