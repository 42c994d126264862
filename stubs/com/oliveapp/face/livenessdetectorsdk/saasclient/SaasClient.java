/*
 * Stand-in for the YiTu SaaS client (the SDK and its server are not served): posts a user's
 * registration image and a liveness package as JSON to the SaaS routes of the stand-in server
 * (stubs/standin/SaasRoutes.java). The system property yitu.saas (a base URL) replaces the scheme,
 * host and port of every URL it calls, assigned ones included.
 */
package com.oliveapp.face.livenessdetectorsdk.saasclient;

import android.util.Base64;

import com.oliveapp.face.livenessdetectorsdk.datatype.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;

public class SaasClient {
    private static final String BASE = "http://203.0.113.10/face/v1/application/identity_verification/";

    public String mURLUploadUserImage = BASE + "user/upload_database_image";
    public String mURLPackageVerification = BASE + "user/verify_package";

    private final UserInfo mUserInfo;

    public SaasClient(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /** @return the server's rtn: 0 when the image is kept, else its error code (-6008: no usable image) */
    public int uploadUserImage(int imageType, byte[] imageContent) throws TimeoutException, IOException {
        try {
            JSONObject request = new JSONObject()
                    .put("user_id", mUserInfo.username)
                    .put("image_type", imageType)
                    .put("image_content", Base64.encodeToString(imageContent, Base64.NO_WRAP));
            return post(mURLUploadUserImage, request).getInt("rtn");
        } catch (JSONException e) {
            throw new IOException("服务器应答无法解析", e);
        }
    }

    public PairVerificationResult packageVerification(byte[] verificationPackage) throws TimeoutException, IOException {
        try {
            JSONObject request = new JSONObject()
                    .put("user_id", mUserInfo.username)
                    .put("verification_package", Base64.encodeToString(verificationPackage, Base64.NO_WRAP));
            JSONObject answer = post(mURLPackageVerification, request);
            PairVerificationResult result = new PairVerificationResult();
            result.result = answer.getInt("result");
            result.similarity = answer.getDouble("similarity");
            result.explanation = answer.getString("explanation");
            JSONArray images = answer.getJSONArray("image_contents");
            for (int i = 0; i < images.length(); i++)
                result.imageContents.add(images.getString(i));
            return result;
        } catch (JSONException e) {
            throw new IOException("服务器应答无法解析", e);
        }
    }

    /** The URL with the scheme, host and port of yitu.saas when that is set. */
    private static String resolve(String url) throws IOException {
        String base = System.getProperty("yitu.saas");
        if (base == null || base.isEmpty())
            return url;
        URL u = new URL(url);
        URL b = new URL(base);
        return new URL(b.getProtocol(), b.getHost(), b.getPort(), u.getFile()).toString();
    }

    private JSONObject post(String url, JSONObject request) throws TimeoutException, IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("x-access-id", String.valueOf(mUserInfo.accessInfo.getAccessId()));
            connection.setRequestProperty("x-access-key", String.valueOf(mUserInfo.accessInfo.getAccessKey()));
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (SocketTimeoutException e) {
            TimeoutException timeout = new TimeoutException(e.getMessage());
            timeout.initCause(e);
            throw timeout;
        } finally {
            connection.disconnect();
        }
    }
}
