/*
 * Checks and decrypts a string made of a 16-character MD5 prefix followed by an encrypted body,
 * using the given key. It returns null when the input is too short, the prefix does not match, or
 * an exception is thrown.
 */
package com.jalnovia.a4.core.common.util;

/**
 * 安全解密（指定密钥），密文为MD5校验前缀加BASE64编码的AES密文，同AsiaEncode.dencrypt
 */
public class AsiaCipher
{
	private static int MD5_BEGIN = 8;
	private static int MD5_END = 24;
	private static int CONTENT_INDEX = 16;

	/**
	 * @return 明文；校验失败或解密失败时为null
	 */
	public static String dencrypt(String data, String key)
	{
		// At 16 characters or fewer there is no body after the prefix.
		if (data == null || data.length() <= CONTENT_INDEX)
			return null;
		// Despite its name, this holds the still-encrypted body; the MD5 check below is computed
		// over it.
		String plainText = data.substring(CONTENT_INDEX);
		try {
			// The hex MD5 has 32 characters; characters 8 to 23 give the 16 that must equal the
			// prefix.
			String md5 = HexTransfer.byteArr2HexStr(EncryptMD5.encrypt(plainText)).substring(MD5_BEGIN, MD5_END);
			if (data.substring(0, CONTENT_INDEX).equals(md5))
				return EncryptAES.decrypt(plainText, key, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
