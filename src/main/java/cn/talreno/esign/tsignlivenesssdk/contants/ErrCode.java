/*
 * Defines the SDK's numeric result codes and turns them into messages and JSON results. The static
 * block fills a map from each code to a Chinese message, and getMessage looks codes up in it.
 * getJsonObject packs a code and a message under the Contants keys. parseToError maps a comparison
 * failure string onto one of the 105xx codes.
 */
package cn.talreno.esign.tsignlivenesssdk.contants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrCode {
    /**
     * Per the map messages, 0 means success, while 1 and 2 are user cancellations, the second
     * during liveness detection.
     */
    public static final int ERR_CODE_0 = 0;
    public static final int ERR_CODE_1 = 1;

    public static final int ERR_CODE_2 = 2;
    public static final int ERR_CODE_10501 = 10501;
    public static final int ERR_CODE_10502 = 10502;
    public static final int ERR_CODE_10503 = 10503;

    public static final int ERR_CODE_10504 = 10504;
    public static final int ERR_CODE_10505 = 10505;
    public static final int ERR_CODE_10506 = 10506;
    public static final int ERR_CODE_10507 = 10507;
    public static final int ERR_CODE_10508 = 10508;
    public static final int ERR_CODE_10509 = 10509;
    public static final int ERR_CODE_10510 = 10510;
    public static final int ERR_CODE_10511 = 10511;
    public static final int ERR_CODE_10512 = 10512;
    public static final int ERR_CODE_10513 = 10513;


    /**
     * Package-private and mutable; filled only by the static block below.
     */
    static Map<Integer, String> map = new HashMap<>();

    static {
        map.put(0, "成功");
        map.put(1, "用户取消操作");
        map.put(2, "用户取消操作_活体检测");
        map.put(10501, "获取接口地址列表失败");
        map.put(10502, "上传文件到oss失败");
        map.put(10503, "无法获取活体检测数据包");
        //10504不存在
        map.put(10505, "身份信息比对失败");
        map.put(10506, "公安库网纹照比对失败");
        map.put(10507, "抓拍照比对失败");
        map.put(10508, "比对异常");
        map.put(10509, "未知异常");
        map.put(10510, "OCR识别失败");
        map.put(10511, "姓名和身份证不匹配");
        map.put(10512, "身份信息在公安库中不存在");
        map.put(10513, "上传到服务器失败");
    }

    /**
     * Unknown codes, such as 10504, which has no map entry, give "" rather than null.
     */
    public static String getMessage(int errCode) {
        if (map.containsKey(errCode)) {
            return map.get(errCode);
        }
        return "";
    }

    public static JSONObject getJsonObject(int errCode, String msg) {
        JSONObject jsonObject = new JSONObject();
        // The checked JSONException is caught and logged, so callers always get an object back.
        try {
            jsonObject.put(Contants.ERR_CODE, errCode);
            jsonObject.put(Contants.MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 人脸识别返回结果
     */
    public static int parseToError(String facerecoCompareFailure) {
        int errCode;
        // A switch on a String throws NullPointerException when the argument is null.
        switch (facerecoCompareFailure) {
            case "COMPARE_SWAT_IDCARD":
                errCode = ErrCode.ERR_CODE_10506;
                break;
            case "COMPARE_CAPTURE_FACE":
                errCode = ErrCode.ERR_CODE_10507;
                break;
            case "COMPARE_EXCEPTION":
                errCode = ErrCode.ERR_CODE_10508;
                break;
            case "COMPARE_IDNO_NAME_NOTMATCH":
                errCode = ErrCode.ERR_CODE_10511;
                break;
            case "COMPARE_IDNO_NOTEXIST":
                errCode = ErrCode.ERR_CODE_10512;
                break;
            // Any unlisted string, e.g. "COMPARE_OTHER", falls back to 10509.
            default:
                errCode = ErrCode.ERR_CODE_10509;
                break;
        }
        return errCode;
    }
}
