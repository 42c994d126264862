/*
 * Holds one static helper building random hexadecimal identifiers from java.util.UUID.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

import java.util.UUID;

public class Common {

    /**
     * 32位不带“-”的UUID，用作OSS对象名
     */
    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
