/*
 * Provides null-safe emptiness checks for strings.
 */
package calnoren.niustore.commons;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或长度为 0 时为空；空白字符不算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        // This is the exact negation of isEmpty, so a string of spaces is not empty.
        return !isEmpty(str);
    }
}
