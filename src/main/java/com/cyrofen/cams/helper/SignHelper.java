/*
 * Signs a parameter string with HMAC-SHA1 under a secret key, encodes the MAC in Base64 without
 * line breaks, and URL-encodes that text. IsCheckSign normalises a received signature by decoding
 * and re-encoding it, then compares it with a fresh signature from the same steps.
 */
package com.cyrofen.cams.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {

    private static final String HMAC_SHA1="HmacSHA1";

    public static String DoSignature(String parameters, String secretKey) {

        byte[] bMac = HMAC_SHA1(parameters, secretKey);
        String sig = Base64Encrypt(bMac);
        try {
            // URL-encoding turns Base64's '+', '/' and '=' into percent escapes, so the signature
            // can be carried in a query string.
            sig = URLEncoder.encode(sig, "UTF-8");
            return sig;
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    protected static byte[] HMAC_SHA1(String parameters, String secretKey) {
        byte[] byteHMAC = null;
        try {
            // Key and message are both taken as UTF-8 bytes, so the other side must sign the same
            // byte sequence to get an equal signature.
            byte[] keyBytes=secretKey.getBytes("UTF-8");
            byte[] dataBytes=parameters.getBytes("UTF-8");
            SecretKeySpec secret=new SecretKeySpec(keyBytes, HMAC_SHA1);

            Mac mac= Mac.getInstance(HMAC_SHA1);
            mac.init(secret);

            byteHMAC=mac.doFinal(dataBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteHMAC;
    }

    protected static String Base64Encrypt(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static boolean IsCheckSign(String sign, String parameters, String secretKey) {
        // 统一传入签名的编码形式
        try {
            // Decoding then re-encoding puts an already URL-encoded signature into the exact
            // escaping URLEncoder produces, so it can match DoSignature's output.
            sign = URLDecoder.decode(sign, "UTF-8");
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 计算得到的结果
        String computed_sign = DoSignature(parameters, secretKey);
        if (sign.equals(computed_sign)) return true;
        return false;
    }

    public static String MD5Password(String password) {
        return "";
    }
}
