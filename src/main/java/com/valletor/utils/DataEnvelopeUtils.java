/*
 * Wraps a byte payload in a message made of a fixed 112-byte text header followed by a PKCS7
 * envelope built with GmSSL. getData puts 18 random decimal digits in front of the payload, then
 * packs the result with the certificate from getCertPath. getCertPath depends on
 * APPUtils.getCurrentPkgName, so the foreground process name chooses which sm2.cer is used. read
 * is a separate helper that drains and closes a stream.
 */
package com.valletor.utils;

import android.content.Context;

import com.megvii.gmlib.GmSSL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DataEnvelopeUtils {

    private static String sm4Key = "YOUR_SM4_KEY";


    private static CertificateFactory cf;

    private static String ksType = "PKCS7";

    static {
        try {
            System.out.println("DataEnvelopeUtils");
        } catch (Exception e) {
            System.out.println("DataEnvelopeUtils：" + e.getMessage());
        }
    }

    /**
     * 用 PKCS7 封装数据，并在前面加上 112 字节的报文头
     *
     * @param pictureStr
     * @return
     */
    public static byte[] getData(Context context, byte[] pictureStr) {
        byte[] header = pictureStr;
        int headerLen = header.length;
        byte[] random = getRandomNum(18).getBytes();
        // The digits are ASCII, one byte each, so a 100-byte payload gives a 118-byte src.
        byte[] src = new byte[18 + headerLen];
        System.arraycopy(random, 0, src, 0, random.length);
        System.arraycopy(header, 0, src, random.length, header.length);

        //对称加密并在pkcs7中传递
        System.out.println("加密: ");
        GmSSL gmSSL = new GmSSL();
        byte[] encryptedData = gmSSL.pkcs7Pack(getCertPath(context), src);

        // 16 + 96 = 112 header bytes, and the envelope starts at offset 112.
        byte[] data = new byte[16 + 96 + encryptedData.length];

        byte[] ctid = "CTID0001".getBytes();
        byte[] time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()).getBytes();
        byte[] flag = "0".getBytes();
        byte[] version = "0001".getBytes();
        byte[] type = "01".getBytes();
        byte[] reserve1 = new byte[8];
        byte[] reserve2 = new byte[8];
        byte[] reserve3 = new byte[32];
        byte[] reserve4 = new byte[32];

        System.arraycopy(ctid, 0, data, 0, ctid.length);
        // The 17-character timestamp fills bytes 8 to 24 and the flag sits at 25. Version is
        // placed at 32 - 4 - 2 = 26 and type at 30, so the fields meet at byte 32 with no gap.
        System.arraycopy(time, 0, data, 8, time.length);
        System.arraycopy(flag, 0, data, 8 + time.length, flag.length);
        System.arraycopy(version, 0, data, 32 - version.length - type.length, version.length);
        System.arraycopy(type, 0, data, 32 - type.length, type.length);
        // The four reserved blocks add up to 8 + 8 + 32 + 32 = 80 zero bytes, filling bytes 32 to
        // 111.
        System.arraycopy(reserve1, 0, data, 32, reserve1.length);
        System.arraycopy(reserve2, 0, data, 32 + reserve1.length, reserve2.length);
        System.arraycopy(reserve3, 0, data, 32 + reserve1.length + reserve2.length, reserve3.length);
        System.arraycopy(reserve4, 0, data, 32 + reserve1.length + reserve2.length + reserve3.length, reserve4.length);
        System.arraycopy(encryptedData, 0, data, 32 + reserve1.length + reserve2.length + reserve3.length + reserve4.length, encryptedData.length);

        return data;
    }

    /**
     * Each character is an independent digit from 0 to 9, so the result is always exactly num
     * characters long.
     */
    private static String getRandomNum(int num) {
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < num; i++) {
            int r = random.nextInt(10);
            stringBuilder.append(r);
        }
        return stringBuilder.toString();
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1; an empty stream gives an empty
     * array. The finally block closes the caller's stream even when reading throws.
     */
    public static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = in.read(buffer);
            while (len != -1) {
                bout.write(buffer, 0, len);
                len = in.read(buffer);
            }
            bout.flush();
            return bout.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }


    public static String getCertPath(Context mContext){

        String pkgName = APPUtils.getCurrentPkgName(mContext);
        // If getCurrentPkgName returns null, string concatenation puts the text "null" in the
        // path.
        return mContext.getExternalFilesDir("").getAbsolutePath() + "/living//"+ pkgName +"/sm2.cer";
    }



}
