package nl.bririlio.fashionchick.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class HashUtil {

    /**
     * @return the MD5 of the text as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        return hash("MD5", text);
    }

    /**
     * @return the SHA-1 of the text as 40 lower-case hex digits.
     */
    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // every Java runtime has MD5 and SHA-1
            throw new IllegalStateException(e);
        }
    }
}
