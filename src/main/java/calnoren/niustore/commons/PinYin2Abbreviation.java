/*
 * Builds a string of pinyin initials for Chinese text. Each char is encoded as GB2312, and its two
 * bytes are turned into a section-position number. That number is then looked up in a sorted table
 * of ranges, each range belonging to one initial letter. ASCII, characters outside the table, and
 * any char that does not encode to two bytes pass through unchanged.
 */
package calnoren.niustore.commons;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母（简拼）
 * 按 GB2312 区位码查表：一级汉字（1601-5589）按拼音排序，每个声母的第一个汉字的区位码即为分界。
 */
public class PinYin2Abbreviation {

    // 各声母第一个汉字的区位码，最后一个为一级汉字的结束（不含）
    private static final int[] SEC_POS_VALUE = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
            2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
            5249, 5590};

    // 与上表对应的首字母（拼音没有 i、u、v 开头的字）
    private static final char[] FIRST_LETTER = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 把字符串中的一级汉字换成其拼音首字母（大写），其他字符原样保留。
     * 例如 "北京牛栏山A店" 得到 "BJNLSAD"。
     */
    public static String cn2py(String chinese) {
        // Null input gives null rather than an empty string.
        if (chinese == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Works char by char over UTF-16 units, and each result is exactly one char, so the output
        // length equals the input length.
        for (int i = 0; i < chinese.length(); i++) {
            char ch = chinese.charAt(i);
            sb.append(firstLetter(ch));
        }
        return sb.toString();
    }

    private static char firstLetter(char ch) {
        // ASCII characters are returned as they are, without calling the encoder.
        if (ch < 0x80) {
            return ch;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(ch).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            // If the charset is missing, the character is kept, so the method never throws.
            return ch;
        }
        // GB2312 汉字为两个字节，高低字节各减 0xA0 得区号和位号
        if (bytes.length != 2) {
            return ch;
        }
        // Each byte is masked to 0..255 before subtracting 0xA0. For bytes 0xB0 0xA1 this gives
        // (0xB0-0xA0)*100 + (0xA1-0xA0) = 16*100 + 1 = 1601, the first value in the table, which
        // maps to 'A'.
        int secPos = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
        // SEC_POS_VALUE has one more entry than FIRST_LETTER (24 against 23), so i + 1 stays in
        // range. Each range includes its lower bound and excludes its upper bound.
        for (int i = 0; i < FIRST_LETTER.length; i++) {
            if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1]) {
                return FIRST_LETTER[i];
            }
        }
        // 二级汉字、全角符号等不在表内，原样保留
        return ch;
    }
}
