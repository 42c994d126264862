/*
 * Parses the common status fields of a server reply into public fields.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import org.json.JSONObject;

public class  BaseResponse {

    public Boolean errShow;

    public String msg;

    public int errCode;

    public Boolean success;

    /**
     * Missing keys take the defaults errShow true, msg empty, errCode -1 and success false. If a
     * read throws, the fields after it keep their Java defaults, so errShow or success may be
     * null.
     */
    public BaseResponse(JSONObject jsonObject){
        try {
            errShow=JSONUtils.getBoolean(jsonObject, "errShow", true);
            msg=JSONUtils.getString(jsonObject, "msg", "");
            errCode=JSONUtils.getInt(jsonObject, "errCode", -1);
            success=JSONUtils.getBoolean(jsonObject, "success", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
