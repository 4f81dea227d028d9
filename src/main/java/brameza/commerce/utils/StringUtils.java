/*
 * String helpers for emptiness checks and digit cleanup, so that "12-34 5" becomes "12345".
 */
package brameza.commerce.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 只保留数字
     */
    public static String normalize(String str) {
        return str == null ? "" : str.replaceAll("[^0-9]", "");
    }

    /**
     * 每四位一组，空格分隔
     */
    public static String formatCardNumber(String str) {
        if (str == null) {
            return "";
        }
        // Adds a space after every four characters that have more following, so "123456789"
        // becomes "1234 5678 9".
        return str.replaceAll("(.{4})(?=.)", "$1 ");
    }
}
