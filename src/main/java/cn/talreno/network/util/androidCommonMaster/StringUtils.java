/*
 * Null-tolerant string checks: isEmpty is true for null or zero length, and isEquals is true for
 * two nulls or equal text.
 */
package cn.talreno.network.util.androidCommonMaster;

public class StringUtils {
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEquals(String actual, String expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }
}
