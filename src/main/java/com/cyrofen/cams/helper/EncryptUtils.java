/*
 * Provides static helpers for RSA encryption under a public key built from a caller-given modulus
 * and a fixed exponent, with AES encryption and decryption delegated to AesEncryptHelper. It also
 * covers MD5 hex digests, random strings, hex conversion, and a DoSignature call passed straight
 * to SignHelper. The RSA methods take the modulus as Base64 or hex, encrypt the UTF-8 bytes with
 * PKCS#1 v1.5 padding, return Base64 text, and return null on empty input or any exception.
 */
package com.cyrofen.cams.helper;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class EncryptUtils {

    //byte到hex的轉換table
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String rsaEncryptByBase64(String plainText, String modulus){

        try {
            if (plainText != null && plainText.length()!=0)
            {
                // The modulus is decoded from Base64 and read with signum 1, so a leading byte
                // with its high bit set still gives a positive number; the exponent comes from a
                // fixed Base64 string.
                byte[] bytesN = Base64.decode(modulus,Base64.DEFAULT);
                byte[] bytesE = Base64.decode("AQAB", Base64.DEFAULT);
                BigInteger m = new BigInteger(1, bytesN);
                BigInteger e = new BigInteger(1, bytesE);
                RSAPublicKeySpec spec = new RSAPublicKeySpec(m, e);

                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);

                //注意需要使用 UTF-8 编码
                byte[] plainTextAsBytes = plainText.getBytes("UTF-8");
                String base64str = "";

                // PKCS#1 v1.5 padding limits the plaintext to the modulus length minus 11 bytes: a
                // 256-byte modulus allows 245 UTF-8 bytes. Longer input throws here, and the
                // method then returns null. Base64.DEFAULT output wraps lines at 76 characters and
                // ends with a newline.
                byte[] encryptedBase64Bytes = Base64.encode(cipher.doFinal(plainTextAsBytes), android.util.Base64.DEFAULT);
                //注意需要使用 UTF-8 编码
                base64str = new String(encryptedBase64Bytes, "UTF-8");

                return  base64str;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  null;
    }

    /**
     * 使用16進制RSA公開金鑰加密字串
     *
     * @param content  要加密的字串
     * @param modulus  16進制RSA公開金鑰
     *
     * @return  加密後的字串
     */
    public static String rsaEncryptByHex(String content, String modulus){

        try{

            if(content==null || content.length()==0)return null;

            // The hex modulus is read as unsigned, and the exponent is parsed from hex text. An
            // odd-length modulus makes hexStringToByteArray throw, and the catch then returns
            // null.
            BigInteger modulusX = new BigInteger(1, hexStringToByteArray(modulus));
            BigInteger exponent = new BigInteger("10001", 16); // public exponent


            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulusX, exponent);

            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(pubKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            //注意需要使用 UTF-8 编码
            byte[] cipherData = cipher.doFinal(content.getBytes("UTF-8"));

            return Base64.encodeToString(cipherData,Base64.DEFAULT);

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return  null;
    }

    public static String rsaEncryptByHexPKCS1(String content, String modulus){

        try{

            if(content==null || content.length()==0)return null;

            BigInteger modulusX = new BigInteger(1, hexStringToByteArray(modulus));
            BigInteger exponent = new BigInteger("10001", 16); // public exponent


            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulusX, exponent);

            // Follows the same steps as rsaEncryptByHex; the cast to RSAPublicKey does not change
            // what is encrypted or returned.
            RSAPublicKey publicKey = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(pubKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            //注意需要使用 UTF-8 编码
            byte[] cipherData = cipher.doFinal(content.getBytes("UTF-8"));

            return Base64.encodeToString(cipherData,Base64.DEFAULT);

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return  null;
    }

    /**
     * 建立簽名用的 dkey
     *
     */
    public static String getSignKey(){
        // Dynamic Md5
        String strKey = ""+(System.currentTimeMillis()+new SecureRandom().nextInt());
        // The seed is the current time in milliseconds plus a random int, which may be negative,
        // written as decimal text; its full MD5 gives 32 lowercase hex characters.
        return getMd5(strKey,true);
    }

    /**
     * AES加密字串
     *
     *
     * @param content  要加密的字串
     * @param key  金鑰
     * @param iv iv換成真正Byte Array
     *
     * @return 加密後HEX的字串
     */
    public static String aesEncrypt(String content, String key, String iv) {

        // A new helper is built on each call, so key and iv must each have at least 16 characters.
        // The result is uppercase hex, or an empty string on failure.
        AesEncryptHelper aesEncryptHelper = new AesEncryptHelper(key,iv);
        return aesEncryptHelper.encrypt(content);
    }

    /**
     * AES解密
     *
     *
     * @param content  要解密的HEX字串
     * @param key  金鑰
     * @param iv  iv換成真正Byte Array
     *
     * @return  解密後的字串
     */
    public static String aesDecrypt(String content, String key, String iv) {

        AesEncryptHelper aesEncryptHelper = new AesEncryptHelper(key,iv);

        // Returns the input unchanged when it is odd-length hex, and an empty string when
        // decryption fails.
        return aesEncryptHelper.decrypt(content);
    }

    public static String DoSignature(String url, String dkey){
        return SignHelper.DoSignature(url,dkey);
    }

    /**
     * md5 加密,需要java.security.MessageDigest类
     * @param strSrc 传入的字符串
     * @param bFullMd5 true = 32 / false = 16
     * @return 返回32位或16位加密字符串
     */
    public static String getMd5(String strSrc,boolean bFullMd5) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The string is hashed in the platform default charset.
        md5.update(strSrc.getBytes());
        byte[] md5Bytes = md5.digest();
        StringBuffer hexValue = new StringBuffer("");
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Bytes below 16 get a leading zero so that every byte takes exactly two lowercase hex
            // digits: 0x0a becomes "0a", not "a".
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        // The short form is the middle 16 of the 32 characters, which are digest bytes 4 through
        // 11.
        if(bFullMd5 == true)
            return hexValue.toString();
        else
            return hexValue.toString().substring(8, 24);
    }

    /**
     * 產生指定長度的字串
     *
     * @param bOnlyNumber  是否只用數字
     * @param strLength  字串長度
     *
     * @return 亂數字串
     */
    public static String createRandom(boolean bOnlyNumber, int strLength){
        String strChar;

        // The mixed set has 34 characters and leaves out the letters l and o.
        if(bOnlyNumber)
            strChar = "1234567890";
        else
            strChar = "1234567890abcdefghijkmnpqrstuvwxyz";

        int charLength = strChar.length();
        String pwd, newChar;
        int digitCount;
        SecureRandom random = new SecureRandom();

        // The whole string is drawn again until it holds at least two digits, so strLength must be
        // at least 2 or the loop never ends. With bOnlyNumber every character is a digit, so one
        // pass is enough.
        do {
            pwd = "";
            digitCount = 0;

            for (int i = 0; i < strLength; i++) {
                // 隨機取得字串中的字元
                newChar = strChar.charAt(random.nextInt(charLength)) + "";

                // 統計 0～9 的個數
                if ('0' <= newChar.charAt(0) && newChar.charAt(0) <= '9') {
                    digitCount++;
                }

                pwd += newChar;
            }
            // check 亂數字串 是否 0～9 小於2
        } while (digitCount < 2);

        return pwd;
    }

    /**
     * 將 byte[] 轉換成 hex string
     *
     *
     * @param bytes
     *
     * @return HEX
     */
    public static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF maps a negative byte into the range 0 to 255 before it is split
            // into high and low nibbles; for example, -16 becomes 240, written "F0".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * 將 hex string 轉換成 byte[]
     *
     *
     * @param s
     *
     * @return byte[]
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Unlike AesEncryptHelper's version, this has no catch: an odd-length string throws
            // StringIndexOutOfBoundsException to the caller on its last pair.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

}
