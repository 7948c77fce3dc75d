/*
 * Wraps AES ciphertext made with EncryptAES.DEFAULT_KEY in a token that starts with a 16-character
 * MD5 check prefix. It offers two forms: encryptData and dencryptData carry hex ciphertext through
 * an EncryptAES instance, while encrypt and dencrypt carry Base64 ciphertext through EncryptAES's
 * static methods. Encoding hashes the ciphertext text and puts a 16-character slice of the
 * digest's hex form in front of it. Decoding splits off that prefix, recomputes the slice over the
 * rest and decrypts only when the two match. Checked exceptions are printed rather than thrown,
 * and the method returns whatever out held at that moment, often null.
 */
package com.jalnovia.a4.core.common.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AsiaEncode 
{
	private static String DEFAULT_CHARSET = "utf-8"; //默认字符集
	/**
	 * The digest slice is characters 8 through 23 of the digest's hex form. MD5_END minus
	 * MD5_BEGIN must stay equal to MD5_LEN and to CONTENT_INDEX, or the prefix written by encoding
	 * will not line up with the prefix read by decoding.
	 */
	private static int MD5_BEGIN = 8;  //MD5截取字符串开始位置
	private static int MD5_END = 24;    //MD5截取字符串结束位置
	private static int MD5_INDEX = 0;
	private static int MD5_LEN = 16;
	/**
	 * A token of 16 characters or fewer has nothing after the prefix, so the decoders reject it
	 * before any substring call.
	 */
	private static int DATA_MINLEN = 16;
	private static int CONTENT_INDEX = 16;
	
	/**
	 * 加密，密钥为默认值，并输出16进制的字符串
	 * @param data 需要加密的数据
	 * @param charSet 数据字符集（加密和解密同字符集）
	 * @return
	 */
	public static String encryptData(String data,String charSet)
	{
		String out = null;
		try {
			// A null or empty charSet still works here, because the EncryptAES constructor and
			// Encrytor both fall back to UTF-8. The constructor also pads or cuts the key to 16
			// bytes.
			byte[] arr = EncryptAES.getInstance(EncryptAES.DEFAULT_KEY, charSet).Encrytor(data, charSet);
			out = HexTransfer.byteArr2HexStr(arr);
			//MD5的时候，需要把原字节数据转换成16进制字符串之后在MD5
			String md5 = HexTransfer.byteArr2HexStr(EncryptMD5.encrypt(out));
			// The token is the 16 prefix characters followed by the ciphertext, so a 32-character
			// hex ciphertext gives a 48-character token.
			out = md5.substring(MD5_BEGIN, MD5_END)+out;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 加密，密钥为默认值，并输出16进制的字符串
	 * @param data 需要加密的数据（默认字符集UTF-8）
	 * @return
	 */
	public static String encryptData(String data)
	{
		return encryptData(data,DEFAULT_CHARSET);
	}
	
	/**
	 * 解密，字符串为16进制
	 * @param data 需要解密的数据
	 * @param charSet 数据字符集（加密和解密同字符集）
	 * @return
	 */
	public static String dencryptData(String data,String charSet)
	{
		// This overload replaces a null or empty charSet itself, because it also passes charSet
		// straight to new String after decryption.
		if(charSet==null || "".equals(charSet))
		{
			charSet = DEFAULT_CHARSET; 
		}
		String out = null;
		if(data == null || data.length()<=DATA_MINLEN)
			return out;
		try {
			//数据校验
			String md5 = data.substring(MD5_INDEX, MD5_LEN);
			//对密文进行MD5校验
			String plainText = data.substring(CONTENT_INDEX,data.length());
			String dencodeMD5 = null; 
			try {
				// If the MD5 algorithm is missing, dencodeMD5 stays null. Since md5.equals(null)
				// is false, decoding then yields null instead of throwing.
				dencodeMD5 = HexTransfer.byteArr2HexStr(EncryptMD5.encrypt(plainText)).substring(MD5_BEGIN, MD5_END);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			if(md5.equals(dencodeMD5))
			{
				EncryptAES aes = EncryptAES.getInstance(EncryptAES.DEFAULT_KEY,charSet);
				// A fresh cipher is built from the same default key. A wrong key or damaged bytes
				// raise BadPaddingException, which is printed and leaves out null.
				out = new String(aes.Decryptor(HexTransfer.hexStr2ByteArr(plainText)),charSet);
			}
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 解密，字符串为16进制（默认字符集 utf-8）
	 * @param data 需要解密的数据
	 * @return
	 */
	public static String dencryptData(String data)
	{
		return dencryptData(data,DEFAULT_CHARSET);
	}
	
	/**
	 * 安全加密，密钥为默认值，并输出BASE64编码的字符串
	 * @param content 需要加密的数据
	 * @param charSet 数据字符集（加密和解密同字符集）
	 * @return
	 */
	public static String encrypt(String content,String charSet)
	{
		String out = null;
		try {
			// The static path uses the key bytes unpadded, so DEFAULT_KEY must encode to 16, 24 or
			// 32 bytes in charSet, or InvalidKeyException follows.
			out = EncryptAES.encrypt(content,EncryptAES.DEFAULT_KEY, charSet);
			//对BASE64编码的密文进行MD5
			String md5 = HexTransfer.byteArr2HexStr(EncryptMD5.encrypt(out));
			// Worked example from main: the sample text is 16 UTF-8 bytes, which pad to 32 cipher
			// bytes and 44 Base64 characters, giving a 60-character token.
			out = md5.substring(MD5_BEGIN, MD5_END)+out;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * 安全加密，密钥为默认值，并输出BASE64编码的字符串（默认字符UTF-8）
	 * @param content 需要加密的数据 
	 * @return
	 */
	public static String encrypt(String content)
	{
		return encrypt(content,DEFAULT_CHARSET);
	}
	
	/**
	 * 安全解密，密文为BASE64编码
	 * @param data 需要解密的数据
	 * @param charSet 数据字符集（加密和解密同字符集）
	 * @return
	 */
	public static String dencrypt(String data,String charSet)
	{
		if(charSet==null || "".equals(charSet))
		{
			charSet = DEFAULT_CHARSET; 
		}
		String out = null;
		if(data == null || data.length()<=DATA_MINLEN)
			return out;
    		//数据校验
		String md5 = data.substring(MD5_INDEX, MD5_LEN);
		//对密文进行MD5校验
		String plainText = data.substring(CONTENT_INDEX,data.length());
		String dencodeMD5 = null; 
		try {
			dencodeMD5 = HexTransfer.byteArr2HexStr(EncryptMD5.encrypt(plainText)).substring(MD5_BEGIN, MD5_END);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if(md5.equals(dencodeMD5))
		{ 
			try {
				// plainText still holds Base64 ciphertext at this point. decrypt MIME-decodes it,
				// so stray line breaks inside it are skipped.
				out = EncryptAES.decrypt(plainText, EncryptAES.DEFAULT_KEY, charSet);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	
	/**
	 * 安全解密，密文为BASE64编码，默认字符集
	 * @param data 需要解密的数据
	 * @return
	 */
	public static String dencrypt(String data)
	{
		return dencrypt(data,DEFAULT_CHARSET);
	} 
	
	/**
	 * Round-trips a sample through encrypt and dencrypt and prints the original, the token and the
	 * result to standard error.
	 */
	public static void main(String[] args) {
		String originalTxt = "测试数据2017";
		String encode = encrypt(originalTxt,"utf-8");
		String dencode = dencrypt(encode,"utf-8");
		System.err.println("原文："+originalTxt);
		System.err.println("加密："+encode);
		System.err.println("解密："+dencode);
	}
}
