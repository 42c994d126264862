/*
 * Wraps android.util.Base64 behind one static encode method for byte arrays.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

public class Base64 {

    /**
     * 标准Base64，不换行
     */
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
