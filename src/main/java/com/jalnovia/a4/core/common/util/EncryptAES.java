/*
 * Encrypts strings with AES in two styles. An instance from getInstance pads or truncates its key
 * to 16 bytes and initialises an encrypt cipher and a decrypt cipher once; Encrytor and Decryptor
 * then reuse them on raw byte arrays. The static encrypt and decrypt methods build a new
 * AES/ECB/PKCS5Padding cipher on each call, use the key bytes unchanged and exchange Base64 text.
 * DEFAULT_KEY is shared with AsiaEncode, which drives both styles.
 */
package com.jalnovia.a4.core.common.util;

import com.sun.crypto.provider.SunJCE;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * use JDK's AES implement secrect
 */
public class EncryptAES
{
	
	private static String AES_ECB_PKCS5PADDING = "AES/ECB/PKCS5Padding";
	private static String AES = "AES";
	private static String DEFAULT_CHARSET = "utf-8";
	/**
	 * The key is read once, at class load, from the system property a4.aes.key, so the property
	 * must be set before the class is first used. Because the field is public and non-final, a
	 * reassignment is picked up by later calls.
	 */
	public static String DEFAULT_KEY = System.getProperty("a4.aes.key", "CHANGE_ME_16BYTE");
	/**
	 * The constructor initialises this cipher and every call reuses it. Cipher objects are not
	 * thread-safe, so one instance should not serve two threads at once.
	 */
	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	/**
	 * Registers SunJCE on every construction; addProvider leaves the provider list unchanged when
	 * it is already present. It then derives a 16-byte key and initialises both ciphers, and any
	 * setup failure propagates to the caller.
	 */
	private EncryptAES(String key,String charSet) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException
	{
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
		//不足128位的自动补足
		byte[] enCodeFormat = new byte[128/8];
		// At most 16 key bytes are copied into a zero-filled array. A 10-byte key gets six zero
		// bytes appended and a 20-byte key loses its last four, so any key length yields an
		// AES-128 key.
		for (int i = 0; i < deskey.length&&i<128/8; i++)
		{
			enCodeFormat[i]= deskey[i];
		}

		// The plain "AES" transformation takes the provider's default mode and padding, which for
		// SunJCE are ECB and PKCS5 padding.
		SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, AES);
			// 生成加密密码
			encryptCipher = Cipher.getInstance(AES);
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);

			// 生成解密密码
			decryptCipher = Cipher.getInstance(AES);
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);

	}

	/**
	 * 默认密钥，默认字符编码
	 * @return
	 * @throws InvalidKeyException 
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static EncryptAES getInstance() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		// 生成_key
		return new EncryptAES(DEFAULT_KEY,DEFAULT_CHARSET);
	}
	/**
	 * 指定密钥，指定字符编码
	 * @return
	 * @throws InvalidKeyException 
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static EncryptAES getInstance(String key,String charSet) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		// 生成_key
		return new EncryptAES(key,charSet);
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
		// doFinal resets the cipher to its initialised state, which lets the same encryptCipher
		// serve repeated calls. With SunJCE's default padding, n input bytes become (n/16+1)*16
		// output bytes, so 16 bytes give 32.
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
		// The input must come from an instance built with the same padded key. A wrong key or
		// altered bytes typically raise BadPaddingException.
		return decryptCipher.doFinal(encryptData);
	}

	
	/**
	 * 
	 * 对指定的字符串进行AES加密操作
	 * 
	 * 
	 * @param content
	 *            待加密的字符串
	 * @param key
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static String encrypt(String content, String key,String charSet)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException
	{
		// 生成AES秘钥
		Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5PADDING);
		// The key bytes reach SecretKeySpec unpadded, so the key must encode to exactly 16, 24 or
		// 32 bytes in charSet. Any other length raises InvalidKeyException at init.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(charSet), AES));
		// 进行加密
		byte[] result = cipher.doFinal(content.getBytes(charSet));
		// CR and LF characters are dropped from the encoder output so the result stays a single
		// line.
		return Base64.getEncoder().encodeToString(result).replaceAll("\\r\\n", "").replaceAll("\\r", "").replaceAll("\\n", "");
	}

	
	/**
	 * 
	 * 对指定的字符串进行AES解密操作
	 * 
	 * 
	 * @param encryptContent
	 *            待解密的字符串
	 * @param key
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IOException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static String decrypt(String encryptContent, String key,String charSet)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException,
			IllegalBlockSizeException, BadPaddingException
	{
		 // 获得加密后的Base64编码的明文
		Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5PADDING);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(charSet), AES));
		// The MIME decoder skips line separators and other characters outside the Base64 alphabet,
		// so wrapped input still decodes.
		byte[] decoderBytes = Base64.getMimeDecoder().decode(encryptContent);
		byte[] doFinal = cipher.doFinal(decoderBytes);
		// The bytes must be read with the charSet that encrypt used; a different charSet garbles
		// non-ASCII text.
		return new String(doFinal, charSet);
	}

	/**
	 * Works like the three-argument encrypt, with the charset fixed to UTF-8.
	 */
	public static String encrypt(String content, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
	{
		// 生成AES秘钥
		Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(DEFAULT_CHARSET), AES));
		// 进行加密
		byte[] result = cipher.doFinal(content.getBytes(DEFAULT_CHARSET));
		return Base64.getEncoder().encodeToString(result).replaceAll("\\r\\n", "").replaceAll("\\r", "").replaceAll("\\n", "");
	}

	/**
	 * UTF-8 counterpart of the static decrypt; it is declared on an instance but reads no instance
	 * fields.
	 */
	public String decrypt(String encryptContent, String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException
	{
		 // 获得加密后的Base64编码的明文
		Cipher cipher = Cipher.getInstance(AES_ECB_PKCS5PADDING);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(DEFAULT_CHARSET), AES));
		byte[] decoderBytes = Base64.getMimeDecoder().decode(encryptContent);
		byte[] doFinal = cipher.doFinal(decoderBytes);
		return new String(doFinal, DEFAULT_CHARSET);
	}
	
	
	/**
	 * Round-trips a GBK-encoded sample with the default key. The middle line prints raw cipher
	 * bytes decoded in the platform charset, so it shows unreadable characters.
	 */
	public static void main(String[] args) throws Exception
	{
		EncryptAES encrypt = EncryptAES.getInstance();
		byte[] encrytor = encrypt.Encrytor("郭德纲-搞笑相声全集", "gbk");
		byte[] decryptor = encrypt.Decryptor(encrytor);
		
		System.out.println("明文是:" + "郭德纲-搞笑相声全集");
		System.out.println("加密后:" + new String(encrytor));
		System.out.println("解密后:" + new String(decryptor,"gbk"));
	}

}
