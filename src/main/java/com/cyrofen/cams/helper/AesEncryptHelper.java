/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as uppercase hexadecimal text. The constructor fixes a 16-character key and IV. encrypt turns
 * the UTF-8 bytes of the text into cipher bytes and then hex through bytesToHex, and decrypt
 * reverses this through hexStringToByteArray. Both methods catch any exception, print its stack
 * trace and return an empty string.
 */
package com.cyrofen.cams.helper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptHelper {
    private String ivParameter = "";
    private String secretKey = "";
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public AesEncryptHelper(String key, String iv) {
        // Only the first 16 characters of each argument are kept, so both must be at least 16
        // characters long or substring throws; with single-byte characters this gives a 16-byte
        // AES-128 key and the 16-byte IV that CBC requires.
        secretKey = key.substring(0, 16);
        ivParameter = iv.substring(0, 16);
    }

    public String encrypt(String sSrc) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] raw = secretKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));
            // Each cipher byte becomes two hex characters and padding rounds up to whole 16-byte
            // blocks, so a 5-byte input becomes one 16-byte block and a 32-character result.
            return bytesToHex(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public String decrypt(String sSrc) {
        try {
            byte[] raw = secretKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted1 = hexStringToByteArray(sSrc);
            // hexStringToByteArray returns null only when it throws, for example on an odd-length
            // string, and in that case the input is returned as it is instead of being decrypted.
            if (encrypted1 == null)
                return sSrc;
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original, "utf-8");
            return originalString;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Maps each nibble to a letter from 'a' to 'p', high nibble first, instead of to a hex digit;
     * for example, byte 0x3C becomes "dm" because 3 maps to 'd' and 12 maps to 'm'.
     */
    public static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }
        return strBuf.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into the range 0 to 255 before it is split
            // into nibbles, so -1 becomes 255 and is written "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] hexStringToByteArray(String s) {
        try {
            int len = s.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                // Each pair of characters becomes one byte, high digit first: "7F" gives 7<<4 + 15
                // = 127. On an odd length, charAt(i+1) throws on the last pair, and the catch
                // turns that into null.
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i + 1), 16));
            }
            return data;
        }catch (Exception ex){
                return null;
        }
    }


}
