/*
 * Static entry points for the SDK's server calls. Each asynchronous call builds a JSON body that
 * always carries projectId and takes its URL from the bootstrap settings or the stored
 * UrlInfoBean. It then posts a HttpRunnable tagged with a fixed request code (1 to 7) to a new
 * BaseHandler on the main looper, 100 ms later. The runnable does the POST on its own thread, and
 * the handler reports to the listener on the main thread. getSecurityToken instead blocks and
 * returns the response directly.
 */
package cn.talreno.network;

import cn.talreno.network.bean.UrlInfoBean;
import cn.talreno.network.handler.BaseHandler;
import cn.talreno.network.runnable.HttpRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK调用的接口：每个请求按企业端handler的方式，由BaseHandler在100ms后交给HttpRunnable
 */
public class TESealNetwork {

    private static UrlInfoBean urls() {
        return NetApplication.getInstance().getAllUrlInfo();
    }

    /**
     * keysAndValues依次为字段名与值，projectId总是带上
     */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("projectId", NetApplication.getInstance().getProjectId());
            // Pairs are read two at a time; a trailing key without a value is skipped, so three
            // arguments put only the first pair.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2)
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void post(String url, int requestCode, JSONObject json, TSealNetworkListener listener) {
        // A fresh handler per call binds each response to its own listener; the request code only
        // sets the message's what.
        BaseHandler handler = new BaseHandler(listener);
        handler.postDelayed(new HttpRunnable(handler, url, requestCode, json), 100);
    }

    public static void getInterfaceVersion(TSealNetworkListener listener) {
        post(NetApplication.getInstance().getUrlGetInterfaceVersion(), 1, body(), listener);
    }

    public static void getAPIInfo(String mac, String equipId, String os, int verCode, String wifilist, String channel, TSealNetworkListener listener) {
        // verCode stays a JSON number; the other fields are strings.
        post(NetApplication.getInstance().getUrlGetApiInfo(), 2, body("mac", mac, "equipId", equipId, "os", os,
                "verCode", verCode, "wifilist", wifilist, "channel", channel), listener);
    }

    public static void ocr(String data, TSealNetworkListener listener) {
        post(urls().urlOcr, 3, body("data", data), listener);
    }

    public static void ocrNative(String idnoFaceImgKey, String ocrName, String ocrIdno, String ocrBirth, String ocrAddress,
                                 String ocrNation, String ocrSex, String providerId, TSealNetworkListener listener) {
        post(urls().urlEswOcrDataStore, 4, body("idnoFaceImgKey", idnoFaceImgKey, "ocrName", ocrName, "ocrIdno", ocrIdno,
                "ocrBirth", ocrBirth, "ocrAddress", ocrAddress, "ocrNation", ocrNation, "ocrSex", ocrSex,
                "providerId", providerId), listener);
    }

    public static void faceCompare(String serviceId, String captureFacePackageKey, String selfiePackageKey, String idcardFacePackageKey,
                                   String name, String idno, String firstProvider, String provider, int count, TSealNetworkListener listener) {
        // count is sent as a JSON number.
        post(urls().urlFaceCompare, 5, body("serviceId", serviceId, "captureFacePackageKey", captureFacePackageKey,
                "selfiePackageKey", selfiePackageKey, "idcardFacePackageKey", idcardFacePackageKey, "name", name,
                "idno", idno, "firstProvider", firstProvider, "provider", provider, "count", count), listener);
    }

    public static void junYuFacOcr(String data, String backData, TSealNetworkListener listener) {
        post(urls().urlJunYuFaceOcr, 6, body("data", data, "backData", backData), listener);
    }

    public static void junYuAllCompare(String name, String idNo, String mobile, String email, String idPhoto, String data,
                                       String devUid, String timePhoto, String timeStart, String backPhoto, TSealNetworkListener listener) {
        post(urls().urlJunYuFaceAllCompare, 7, body("name", name, "idNo", idNo, "mobile", mobile, "email", email,
                "idPhoto", idPhoto, "data", data, "devUid", devUid, "timePhoto", timePhoto, "timeStart", timeStart,
                "backPhoto", backPhoto), listener);
    }

    /**
     * 同步获取OSS临时授权(keyId、keySecret、securityToken、expiration)，在OSS的线程调用
     */
    public static JSONObject getSecurityToken() {
        // Blocks on the network, so it must not run on the main thread; failures come back as
        // errCode -1 rather than as an exception.
        return HttpRunnable.request(urls().urlGetSecurityToken, body());
    }
}
