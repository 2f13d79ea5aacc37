// Part of the stand-in for the app's backend: request signing, RSA for the login password, AES, random strings.
package standin;

import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {}

    /** As the client's SignHelper.DoSignature: URL-encoded Base64 of HMAC-SHA1(key = secret, msg = text), both UTF-8. */
    public static String signature(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA1"));
            return URLEncoder.encode(Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(UTF_8))), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks a Sign header: "0" + 13-char nonce + signature(signed + "&" + timestamp + "&" + nonce, secret). */
    public static boolean checkSign(String sign, String signed, String timestamp, String secret) {
        if (sign == null || timestamp == null || secret == null || sign.length() <= 14 || sign.charAt(0) != '0') return false;
        String nonce = sign.substring(1, 14);
        try { // compare decoded forms, as SignHelper.IsCheckSign normalises the encoding first
            byte[] given = URLDecoder.decode(sign.substring(14), UTF_8).getBytes(UTF_8);
            byte[] want = URLDecoder.decode(signature(signed + "&" + timestamp + "&" + nonce, secret), UTF_8).getBytes(UTF_8);
            return MessageDigest.isEqual(given, want);
        } catch (IllegalArgumentException badEscape) {
            return false;
        }
    }

    /** A fresh 1024-bit RSA key pair with e = 65537. */
    public static KeyPair rsaKeyPair() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4), RANDOM);
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The modulus as hex, the form the client's EncryptUtils.rsaEncryptByHex takes. */
    public static String modulusHex(KeyPair kp) {
        return ((RSAPublicKey) kp.getPublic()).getModulus().toString(16);
    }

    /** Undoes rsaEncryptByHex: Base64 (line breaks allowed) of RSA/ECB/PKCS1Padding over UTF-8; null if it fails. */
    public static String rsaDecrypt(String base64, PrivateKey key) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Undoes the client's EncryptUtils.aesEncrypt: AES/CBC/PKCS5Padding, key = first 16 chars of keyStr, IV = first 16
     * chars of iv, input uppercase hex; null if it fails.
     */
    public static String aesDecrypt(String hex, String keyStr, String iv) {
        if (hex == null || keyStr == null || iv == null || keyStr.length() < 16 || iv.length() < 16) return null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyStr.substring(0, 16).getBytes(UTF_8), "AES"),
                    new IvParameterSpec(iv.substring(0, 16).getBytes(UTF_8)));
            return new String(c.doFinal(HexFormat.of().parseHex(hex)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** n random lowercase hex characters. */
    public static String randomHex(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return sb.toString();
    }
}
