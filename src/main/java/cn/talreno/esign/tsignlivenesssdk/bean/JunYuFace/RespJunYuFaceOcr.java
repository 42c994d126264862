/*
 * Parses a recognition response whose "data" member holds a second, escaped JSON document. After
 * BaseResponse reads the root, the constructor strips backslashes from that string, parses it and
 * copies its nine fields into the Data holder. It reads time_photo from the root in the same step.
 * A parse failure leaves every Data field null.
 */
package cn.talreno.esign.tsignlivenesssdk.bean.JunYuFace;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.contants.ErrCode;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RespJunYuFaceOcr extends BaseResponse {

    /**
     * Created up front so callers can always read data, even when parsing fails; only its fields
     * can be null.
     */
    public Data data = new Data();
    public String time_photo;

    /**
     * A missing "data" is read as an empty string. When the inner JSON cannot be parsed, a
     * response that came back as success is marked failed with 10510.
     */
    public RespJunYuFaceOcr(JSONObject root) {
        super(root);
        // "data" arrives as an escaped JSON string
        String dataStr = JSONUtils.getString(root, "data", "");
        // Strips every backslash so that, for example, {\"name\":\"x\"} becomes {"name":"x"} and
        // can be parsed.
        String string = dataStr.replace("\\", "");
        try {
            // An empty string, as from a missing "data", throws here and goes to the catch block.
            JSONObject jsonObjectData = new JSONObject(string);

            // Read inside the try, so it stays null whenever the inner JSON fails to parse, even
            // if the root has it.
            time_photo = JSONUtils.getString(root, "time_photo", "");
            data.name = JSONUtils.getString(jsonObjectData, "name", "");
            data.sex = JSONUtils.getString(jsonObjectData, "sex", "");
            data.birthday = JSONUtils.getString(jsonObjectData, "birthday", "");
            data.certid = JSONUtils.getString(jsonObjectData, "certid", "");
            data.fork = JSONUtils.getString(jsonObjectData, "fork", "");
            data.address = JSONUtils.getString(jsonObjectData, "address", "");
            data.head_photo = JSONUtils.getString(jsonObjectData, "head_photo", "");
            data.issue_authority = JSONUtils.getString(jsonObjectData, "issue_authority", "");
            data.vaild_priod = JSONUtils.getString(jsonObjectData, "vaild_priod", "");
        } catch (JSONException e) {
            e.printStackTrace();
            // A non-zero code already set by BaseResponse is kept, so only a reported success is
            // overwritten.
            if (errCode == 0) {
                errCode = ErrCode.ERR_CODE_10510;
                msg = ErrCode.getMessage(ErrCode.ERR_CODE_10510);
            }
        }


    }

    /**
     * Plain holder filled field by field from the inner JSON; each key matches its field name
     * exactly.
     */
    public class Data {
        public String name;
        public String sex;
        public String birthday;
        public String certid;
        public String fork;
        public String address;
        public String head_photo;
        public String issue_authority;
        public String vaild_priod;
    }
}
