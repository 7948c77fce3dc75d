/*
 * Encrypts strings with DES through an instance that pads or truncates its key to 8 bytes and
 * keeps one encrypt cipher and one decrypt cipher for reuse. getInstance builds the instance,
 * Encrytor turns text into cipher bytes and Decryptor reverses that. Unlike EncryptAES, the
 * constructor catches setup errors and prints them instead of throwing.
 */
package com.jalnovia.a4.core.common.util;

import com.sun.crypto.provider.SunJCE;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * use JDK's DES implement secrect
 */
public class EncryptDES
{

	private static String DES = "DES";
	private static String DEFAULT_CHARSET = "utf-8";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	/**
	 * The key is read once, at class load, from the system property a4.des.key, and only its first
	 * 8 bytes ever reach the cipher key.
	 */
	private static String DEFAULT_KEY = System.getProperty("a4.des.key", "1234567812345678");
	/**
	 * If any setup step throws, the exception is printed and the cipher fields stay null. Later
	 * Encrytor or Decryptor calls then fail with NullPointerException.
	 */
	private EncryptDES(String key,String charSet)  
	{
		 try {
			// 添加JCE提供者
			Security.addProvider(new SunJCE());
 
			if(key == null || "".equals(key)) 
			{ 
				key = DEFAULT_KEY;
			}
			//强制定义字符集
			if(charSet ==null || "".equals(charSet)){
				charSet = DEFAULT_CHARSET;
			 }
			// 生成密钥
			byte[] deskey = key.getBytes(charSet);
			//不足64位的自动补足，超出部分截断
			byte[] enCodeFormat = new byte[64/8];
			// At most 8 bytes are kept and the rest of the array stays zero. A 16-byte key loses
			// bytes 8 to 15, and a 5-byte key gets three zeros.
			for (int i = 0; i < deskey.length&&i<64/8; i++)
			{
				enCodeFormat[i]= deskey[i];
			}
			
			SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, DES);
			// 生成加密密码
			 encryptCipher = Cipher.getInstance(DES);
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);

			// 生成解密密码
			decryptCipher = Cipher.getInstance(DES);
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 默认密钥，默认字符编码
	 * @return
	 */
	public static EncryptDES getInstance()
	{
		// 生成_key
		return new EncryptDES(DEFAULT_KEY,DEFAULT_CHARSET);
	}
	
	/**
	 * 指定密钥，指定字符编码
	 * @return
	 */
	public static EncryptDES getInstance(String key,String charSet)
	{
		// 生成_key
		return new EncryptDES(key,charSet);
	}

	/**
	 * 加密
	 * 
	 * @param plainText 需加密的字符串
	 * @param charSet 字符编码
	 * @return 加密完的字节数组
	 * @throws InvalidKeyException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws UnsupportedEncodingException 
	 */
	public byte[] Encrytor(String plainText,String charSet) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
	{
		//强制定义字符集
		if(charSet ==null || "".equals(charSet)) charSet = DEFAULT_CHARSET;
		// doFinal resets the cipher, so the shared encryptCipher serves repeated calls. The result
		// is binary and needs its own encoding before it can be stored as text.
		return encryptCipher.doFinal(plainText.getBytes(charSet));
	}

	/**
	 * 解密
	 * 
	 * @param encryptData 需解密的字节数组
	 * @return 解密完的字节数组
	 * @throws InvalidKeyException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 */
	public byte[] Decryptor(byte[] encryptData) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException
	{
		// The caller must turn the returned bytes back into text with the same charSet used for
		// encryption.
		return decryptCipher.doFinal(encryptData);
	}

	/**
	 * Round-trips a sample with the default key, passing a null charSet so Encrytor falls back to
	 * UTF-8.
	 */
	public static void main(String[] args) throws Exception
	{

		EncryptDES encrypt = EncryptDES.getInstance();
		byte[] encrytor = encrypt.Encrytor("6bc1bee22e409f96e93d7e117393172a", null);
		byte[] decryptor = encrypt.Decryptor(encrytor);

		System.out.println("明文是:" + "6bc1bee22e409f96e93d7e117393172a");
		System.out.println("加密后:" + new String(encrytor));
		System.out.println("解密后:" + new String(decryptor));
	}

}
