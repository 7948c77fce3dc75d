/*
 * Checks the encryption helpers through round trips and rejection cases. These cover hex and
 * Base64 encodings that carry an MD5 check, AES with a string key and a charset, DES, and
 * AsiaCipher with a supplied key. Rejected input, whether tampered, truncated or under a wrong
 * key, must decrypt to null rather than throw.
 */
package com.jalnovia.a4.core.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CryptoTest {

    /**
     * Swaps the fourth character between a and b so it always changes: a becomes b and anything
     * else becomes a. The input needs at least four characters.
     */
    private static String tamper(String s) {
        char c = s.charAt(3) == 'a' ? 'b' : 'a';
        return s.substring(0, 3) + c + s.substring(4);
    }

    @Test
    public void hexDataRoundTripAndMd5Check() {
        String enc = AsiaEncode.encryptData("测试数据2017");
        assertEquals("测试数据2017", AsiaEncode.dencryptData(enc));
        assertNull(AsiaEncode.dencryptData(tamper(enc)));
        assertNull(AsiaEncode.dencryptData(enc.substring(0, 16)));
        assertEquals("abc", AsiaEncode.dencryptData(AsiaEncode.encryptData("abc", "gbk"), "gbk"));
    }

    @Test
    public void base64RoundTripAndMd5Check() {
        String enc = AsiaEncode.encrypt("测试数据2017");
        assertEquals("测试数据2017", AsiaEncode.dencrypt(enc));
        assertNull(AsiaEncode.dencrypt(tamper(enc)));
        // Input that was never produced by encrypt must also come back as null.
        assertNull(AsiaEncode.dencrypt("0123456789abcdef"));
    }

    @Test
    public void aesStaticAndInstance() throws Exception {
        String key = "0123456789ABCDEF";
        String enc = EncryptAES.encrypt("郭德纲-搞笑相声全集", key, "gbk");
        assertEquals("郭德纲-搞笑相声全集", EncryptAES.decrypt(enc, key, "gbk"));
        assertEquals("hello", EncryptAES.getInstance().decrypt(EncryptAES.encrypt("hello", key), key));
        EncryptAES aes = EncryptAES.getInstance("short", null);
        assertEquals("文本", new String(aes.Decryptor(aes.Encrytor("文本", "utf-8")), "utf-8"));
    }

    @Test
    public void desInstance() throws Exception {
        EncryptDES des = EncryptDES.getInstance();
        byte[] enc = des.Encrytor("6bc1bee22e409f96e93d7e117393172a", null);
        assertEquals("6bc1bee22e409f96e93d7e117393172a", new String(des.Decryptor(enc)));
        assertNotEquals("6bc1bee22e409f96e93d7e117393172a", new String(enc));
    }

    @Test
    public void asiaCipherUsesTheGivenKey() throws Exception {
        String key = "A4ServiceKey0001";
        String body = EncryptAES.encrypt("{\"res\":\"0\"}", key, "utf-8");
        // Builds the expected form by hand: hex characters 8 to 23 of the MD5 of the AES text,
        // followed by that text. dencrypt must check this prefix and strip it.
        String data = HexTransfer.byteArr2HexStr(EncryptMD5.encrypt(body)).substring(8, 24) + body;
        assertEquals("{\"res\":\"0\"}", AsiaCipher.dencrypt(data, key));
        assertNull(AsiaCipher.dencrypt(data, "WrongServiceKey1"));
        assertNull(AsiaCipher.dencrypt(tamper(data), key));
        // Two hex digits make one byte, so ff becomes -1 as a signed byte.
        assertArrayEquals(new byte[]{0, -1, 16}, HexTransfer.hexStr2ByteArr("00ff10"));
    }
}
