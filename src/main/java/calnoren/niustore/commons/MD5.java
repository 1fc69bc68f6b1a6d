/*
 * Turns a string into its MD5 digest as lowercase hex, hashing the UTF-8 bytes and mapping each
 * byte to two hex characters.
 */
package calnoren.niustore.commons;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要工具
 */
public class MD5 {

    /**
     * Indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 取字符串 UTF-8 字节的 MD5，返回 32 位小写十六进制串
     */
    public static String MD5Encode(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null origin throws NullPointerException here.
            byte[] digest = md.digest(origin.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask is needed because the byte is signed. For 0xAB, b is -85, and b >> 4 is
                // -6, whose low four bits are 0xA, giving 'a'; b & 0x0f then gives 'b'.
                sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
                sb.append(HEX_DIGITS[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this exception is not
            // expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
