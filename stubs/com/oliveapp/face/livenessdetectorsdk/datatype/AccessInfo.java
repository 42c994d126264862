/*
 * Stand-in for the YiTu SDK's AccessInfo (the SDK is not served): the access id and key that the
 * SaaS client sends with each request.
 */
package com.oliveapp.face.livenessdetectorsdk.datatype;

public class AccessInfo {
    private static final AccessInfo sInstance = new AccessInfo();

    private String mAccessId;
    private String mAccessKey;

    public static AccessInfo getInstance() {
        return sInstance;
    }

    public void setAccessInfo(String accessId, String accessKey) {
        mAccessId = accessId;
        mAccessKey = accessKey;
    }

    public String getAccessId() {
        return mAccessId;
    }

    public String getAccessKey() {
        return mAccessKey;
    }
}
