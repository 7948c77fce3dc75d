/*
 * Converts between byte arrays and lowercase hex strings, two hex characters per byte.
 */
package com.jalnovia.a4.core.common.util;

/**
 * 字节数组与16进制字符串互转，每个字节两位16进制
 */
public class HexTransfer
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String byteArr2HexStr(byte[] arr)
	{
		StringBuilder sb = new StringBuilder(arr.length * 2);
		for (byte b : arr)
		{
			// The mask keeps sign extension out of the high nibble: byte -1 gives (-1 >> 4) & 0xF
			// = 15 and -1 & 0xF = 15, so "ff".
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	public static byte[] hexStr2ByteArr(String hex)
	{
		// An odd-length string drops its last character, and a non-hex pair throws
		// NumberFormatException.
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			// "ff" parses to 255, and the byte cast turns it into -1.
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}
}
