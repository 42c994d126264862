/*
 * Carries one POST from TESealNetwork. run, posted on the main looper, starts a new thread that
 * calls request and sends the result back to the BaseHandler with the request code as what.
 * request signs the UTF-8 JSON body with the algorithm configured in NetApplication, puts project
 * id, algorithm and signature in headers, sends the body and parses the reply as JSON. Any
 * exception, whether from the network, signing or parsing, turns into an errCode -1 object, so
 * callers always get a JSONObject.
 */
package cn.talreno.network.runnable;

import android.util.Base64;

import cn.talreno.network.NetApplication;
import cn.talreno.network.enums.Sign.EnumAlgorithm;
import cn.talreno.network.handler.BaseHandler;
import cn.talreno.network.util.MyLog1;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 在子线程POST json，结果以requestCode为what发给handler
 */
public class HttpRunnable implements Runnable {

    private static final String TAG = "HttpRunnable";

    private BaseHandler mHandler;
    private String mUrl;
    private int mRequestCode;
    private JSONObject mJson;

    public HttpRunnable(BaseHandler handler, String url, int requestCode, JSONObject json) {
        mHandler = handler;
        mUrl = url;
        mRequestCode = requestCode;
        mJson = json;
    }

    /**
     * Same as the other constructor, with the last two arguments swapped.
     */
    public HttpRunnable(BaseHandler handler, String url, JSONObject json, int requestCode) {
        this(handler, url, requestCode, json);
    }

    @Override
    public void run() {
        // The handler executes run on the main thread, so the blocking work is moved to a new
        // thread here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = request(mUrl, mJson);
                mHandler.obtainMessage(mRequestCode, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 同步请求，须在子线程调用。连接失败时errCode为-1
     */
    public static JSONObject request(String url, JSONObject json) {
        JSONObject result;
        try {
            // A null body is sent, and signed, as {}.
            byte[] body = (json == null ? "{}" : json.toString()).getBytes("UTF-8");
            NetApplication app = NetApplication.getInstance();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("X-Project-Id", String.valueOf(app.getProjectId()));
            conn.setRequestProperty("X-Signature-Algorithm", app.getmAlgorithm().value());
            // The signature covers exactly the bytes written below, so the body must not change
            // after this point.
            conn.setRequestProperty("X-Signature", sign(body));
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Status 400 and above reads the error stream, so a JSON error body from the server
            // still reaches the listener; it goes to onError unless it carries errCode 0.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; )
                buf.write(b, 0, n);
            // A non-JSON or empty reply throws here and becomes the errCode -1 result.
            result = new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            MyLog1.e(TAG, url + " " + e);
            Map<String, Object> error = new HashMap<>();
            error.put("errCode", -1);
            error.put("msg", "网络连接失败:" + e.getMessage());
            result = new JSONObject(error);
        }
        return result;
    }

    /**
     * hmac-sha256用project_secret，rsa用setEncrypt配置的私钥
     */
    private static String sign(byte[] body) throws Exception {
        NetApplication app = NetApplication.getInstance();
        if (app.getmAlgorithm() == EnumAlgorithm.rsa) {
            byte[] key = Base64.decode(app.getmSignSecret(), Base64.DEFAULT);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
            signature.update(body);
            // NO_WRAP keeps the Base64 signature on one line, as a header value must be.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(String.valueOf(app.getProjectSecret()).getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
