/*
 * Holds one ID card recognition result as plain String fields with a getter and setter each and no
 * other logic. It is Serializable, so the whole object can travel as one Intent extra between
 * screens. Every field stays null until its setter is called.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import java.io.Serializable;

/**
 * 身份证识别结果，经Intent的"resultData"在各页面之间传递
 */
public class OcrBean implements Serializable {

    private String name;
    private String idNo;
    private String sex;
    private String birthday;
    private String address;
    private String national;
    private String validity;
    /**
     * The front and back fields hold paths of the card photos on disk, not image data.
     */
    private String frontImagePath;
    private String backImagePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNational() {
        return national;
    }

    public void setNational(String national) {
        this.national = national;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getFrontImagePath() {
        return frontImagePath;
    }

    public void setFrontImagePath(String frontImagePath) {
        this.frontImagePath = frontImagePath;
    }

    public String getBackImagePath() {
        return backImagePath;
    }

    public void setBackImagePath(String backImagePath) {
        this.backImagePath = backImagePath;
    }
}
