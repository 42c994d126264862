package cn.talreno.tsignlivenesssdkbase.jun_yu.util;

public class Check {
    /** True for null, empty or blank text. */
    public static boolean IsStringNULL(String str) {
        return str == null || str.trim().length() == 0;
    }
}
