/*
 * Stand-in for the YiTu SDK's UserInfo (the SDK is not served): the user a SaaS request is about.
 */
package com.oliveapp.face.livenessdetectorsdk.datatype;

public class UserInfo {
    public final String username;
    public final AccessInfo accessInfo;

    public UserInfo(String username, AccessInfo accessInfo) {
        this.username = username;
        this.accessInfo = accessInfo;
    }
}
