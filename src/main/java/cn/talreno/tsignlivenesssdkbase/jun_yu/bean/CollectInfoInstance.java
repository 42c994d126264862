/*
 * Process-wide record of one authentication run, filled and read by several screens.
 * getInstance(Context) creates it on the first call, while getInstance() only returns what exists,
 * so it yields null until some screen has called the Context form. No method here resets the
 * fields, so values from one run remain until a later run overwrites them.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.bean;

import android.content.Context;

/**
 * What one authentication collects, shared by the screens: the person, the ID-card photo and its
 * OSS key, the selfie, the body-check outcome and the compare results shown by DetailActivity.
 */
public class CollectInfoInstance {
    private static CollectInfoInstance instance;

    private String name;
    private String idcard;
    private byte[] frontId;
    private byte[] selBuffer;
    private boolean bodySuccess;
    private String idCardOssKey;
    private String serviceId1;
    /**
     * -1 marks a step with no response yet; each setResponse_lN stores its code and text together.
     */
    private int response_l1_code = -1, response_l2_code = -1, response_l3_code = -1;
    private String response_l1_info, response_l2_info, response_l3_info;
    private String strCompareResult;
    /**
     * Holds 0 before any compare is stored, the same value that means passed, so readers must know
     * a compare has run.
     */
    private int iCompareSucess;
    private int sWidth, sHeight;

    public static CollectInfoInstance getInstance() {
        // Does not create the instance; returns null until getInstance(Context) has run.
        return instance;
    }

    /**
     * The context argument is neither used nor kept; it only selects the creating form.
     */
    public static synchronized CollectInfoInstance getInstance(Context context) {
        if (instance == null) {
            instance = new CollectInfoInstance();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public byte[] getFrontId() {
        return frontId;
    }

    /**
     * The array is kept by reference, so a caller changing it after this call changes the stored
     * photo too.
     */
    public void setFrontId(byte[] frontId) {
        this.frontId = frontId;
    }

    public byte[] getSelBuffer() {
        return selBuffer;
    }

    public void setSelBuffer(byte[] selBuffer) {
        this.selBuffer = selBuffer;
    }

    /**
     * The one flag that tells whether the body check passed; the finishing callback carries no
     * outcome itself.
     */
    public boolean isBodySuccess() {
        return bodySuccess;
    }

    public void setBodySuccess(boolean bodySuccess) {
        this.bodySuccess = bodySuccess;
    }

    public String getIdCardOssKey() {
        return idCardOssKey;
    }

    public void setIdCardOssKey(String idCardOssKey) {
        this.idCardOssKey = idCardOssKey;
    }

    public String getServiceId1() {
        return serviceId1;
    }

    public void setServiceId1(String serviceId1) {
        this.serviceId1 = serviceId1;
    }

    public int getResponse_l1_code() {
        return response_l1_code;
    }

    public String getResponse_l1_info() {
        return response_l1_info;
    }

    public void setResponse_l1(int code, String info) {
        response_l1_code = code;
        response_l1_info = info;
    }

    public int getResponse_l2_code() {
        return response_l2_code;
    }

    public String getResponse_l2_info() {
        return response_l2_info;
    }

    public void setResponse_l2(int code, String info) {
        response_l2_code = code;
        response_l2_info = info;
    }

    public int getResponse_l3_code() {
        return response_l3_code;
    }

    public String getResponse_l3_info() {
        return response_l3_info;
    }

    public void setResponse_l3(int code, String info) {
        response_l3_code = code;
        response_l3_info = info;
    }

    public String getStrCompareResult() {
        return strCompareResult;
    }

    public int getiCompareSucess() {
        return iCompareSucess;
    }

    /** The compare outcome: a code (0 passed; -4, -5, -6, -15 the known failures) and the server's text. */
    public void setCompareResult(int code, String info) {
        iCompareSucess = code;
        strCompareResult = info;
    }

    public int getsWidth() {
        return sWidth;
    }

    public int getsHeight() {
        return sHeight;
    }
}
