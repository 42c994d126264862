/*
 * Read-only result of an authentication, filled once from a JSON data object. Each key that is
 * missing leaves its field as the empty string passed as the default.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import org.json.JSONObject;

public class AuthResult {

    /**
     * Package-private fields set in this class only by the constructor.
     */
    String serviceId;
    String evidenceId;
    String name;
    String idNo;
    String frontIdCard;
    String backIdCard;
    String validity;

    /**
     * The front card picture is read from the "filePath" key and the back one from
     * "backIdCardPath". Every other field is read from a key that matches its own name.
     */
    public AuthResult(JSONObject jsonObjectData) {
        this.serviceId = JSONUtils.getString(jsonObjectData, "serviceId", "");
        this.evidenceId = JSONUtils.getString(jsonObjectData, "evidenceId", "");
        this.name = JSONUtils.getString(jsonObjectData, "name", "");
        this.idNo = JSONUtils.getString(jsonObjectData, "idNo", "");
        this.frontIdCard = JSONUtils.getString(jsonObjectData, "filePath", "");
        this.backIdCard = JSONUtils.getString(jsonObjectData, "backIdCardPath", "");
        this.validity = JSONUtils.getString(jsonObjectData, "validity", "");
    }

    /**
     * 获取活体检测时的一个id
     * @return serviceId
     */
    public String getServiceId() {
        return serviceId;
    }
    /**
     * 获取活体检测时的一个id
     * @return evidenceId
     */
    public String getEvidenceId() {
        return evidenceId;
    }

    /**
     * 获取身份证姓名
     * @return name
     */
    public String getName() {
        return name;
    }
    /**
     * 获取身份证ID号
     * @return idNo
     */
    public String getIdNo() {
        return idNo;
    }

    /**
     * 获取身份证正面照
     * @return frontIdCard
     */
    public String getFrontIdCard() {
        return frontIdCard;
    }

    /**
     * 获取身份证反面照
     * @return backIdCard
     */
    public String getBackIdCard() {
        return backIdCard;
    }

    /**
     * 获取身份证有效期
     * @return validity
     */
    public String getValidity() {
        return validity;
    }

}
