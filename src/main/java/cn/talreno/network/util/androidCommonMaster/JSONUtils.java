/*
 * Null-tolerant JSON reads: a null object or key yields the default instead of an exception.
 */
package cn.talreno.network.util.androidCommonMaster;

import org.json.JSONObject;

/**
 * 取值失败或没有该字段时返回默认值
 */
public class JSONUtils {
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        // has and isNull are checked first because optString would turn a JSON null into the text
        // "null".
        if (jsonObject == null || key == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null || key == null) {
            return defaultValue;
        }
        // A string value is coerced where possible: "12" reads as 12, while "abc" gives the
        // default.
        return jsonObject.optInt(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        if (jsonObject == null || key == null) {
            return defaultValue;
        }
        return jsonObject.optBoolean(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        if (jsonObject == null || key == null) {
            return defaultValue;
        }
        JSONObject value = jsonObject.optJSONObject(key);
        // Only a nested object counts; an array or string under the key gives the default.
        return value == null ? defaultValue : value;
    }
}
