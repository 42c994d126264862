/*
 * These Robolectric tests drive SDK initialisation, request signing, face auth, toasts and OSS
 * upload against a local HTTP server from StandInServer, whose per-path call counts show which
 * requests the SDK made. The shared InitListener and networkListener() write every result into
 * answer[0] (and success[0] for init). awaitAnswer() polls until a result lands and then clears
 * it, so each later wait needs a fresh callback. Any server a test starts is stopped in stopServer
 * after it.
 */
package cn.talreno.esign.tsignlivenesssdk;

import android.app.Activity;
import android.util.Base64;

import cn.talreno.esign.tsignlivenesssdk.bean.AppInfoBean;
import cn.talreno.esign.tsignlivenesssdk.bean.TESealConfig;
import cn.talreno.esign.tsignlivenesssdk.callback.FaceAuthListener;
import cn.talreno.esign.tsignlivenesssdk.callback.InitListener;
import cn.talreno.esign.tsignlivenesssdk.enums.EnumServer;
import cn.talreno.network.NetApplication;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.enums.Sign.EnumAlgorithm;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testutil.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TESealInitTest {

    /**
     * Paths whose call counts on the server show whether init fetched the full API info or only
     * the interface version.
     */
    private static final String GET_API_INFO = "/tgmonitor/rest/app!getAPIInfo";
    private static final String GET_VERSION = "/tgmonitor/version/getInterfaceVersion";

    private StandInServer server;
    /**
     * answer[0] is null until a callback arrives; awaitAnswer resets it to null after each read,
     * so null always means "not answered yet".
     */
    private final JSONObject[] answer = new JSONObject[1];
    private final boolean[] success = new boolean[1];

    /**
     * Both callbacks set the flag and the JSON; read success[0] only after answer[0] is non-null,
     * since the flag alone cannot tell "failed" from "not yet called".
     */
    private final InitListener listener = new InitListener() {
        @Override
        public void onSuccess(JSONObject root) {
            success[0] = true;
            answer[0] = root;
        }

        @Override
        public void onFailure(JSONObject root) {
            success[0] = false;
            answer[0] = root;
        }
    };

    @After
    public void stopServer() {
        // JUnit builds a new instance per test, and tests such as
        // faceAuthWithoutTheSigningKeyAnswers10504 never start a server, so server may still be
        // null here.
        if (server != null)
            server.stop();
    }

    /**
     * Only the project id and secret are set; every other setting keeps the Builder's default.
     */
    private TESealConfig config(String id, String secret) {
        return new TESealConfig.Builder(RuntimeEnvironment.getApplication()).setProject_id(id).setProject_secret(secret).build();
    }

    /**
     * Clearing after the read stops the next awaitAnswer from returning this same result at once.
     */
    private JSONObject awaitAnswer() {
        Sdk.waitFor(() -> answer[0] != null);
        JSONObject o = answer[0];
        answer[0] = null;
        return o;
    }

    @Test
    public void initFetchesApiInfoOnceAndAgainWhenItsVersionGrows() throws Exception {
        Sdk.reset();
        server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        // The server was started with the same id and secret, so the request signature it checks
        // matches and init should succeed.
        TESeal.getInstance().init(config(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET), listener);
        JSONObject o = awaitAnswer();
        assertTrue(o.toString(), success[0]);
        assertEquals(0, o.getInt("errCode"));
        assertTrue(SignApplication.getInstance().getApiInfoSuccess);
        // The OCR URL must be built on server.url(), which shows the SDK takes its endpoints from
        // the fetched API info.
        assertEquals(server.url() + "/openapi_tech/rest/v2/realname/person/ocr", NetApplication.getInstance().getAllUrlInfo().urlOcr);
        assertEquals(server.url(), SignApplication.getInstance().getOssHost());
        // A new AppInfoBean read from preferences carries the same URLs, so init also saved the
        // info to disk.
        AppInfoBean saved = (AppInfoBean) new AppInfoBean().ReadFromPreferences();
        assertEquals(server.url() + "/businessadmin/service/ba/account/projectLogin", saved.getAllUrlInfo().urlBusinessLogin);
        assertEquals(1, server.calls(GET_API_INFO));

        // unchanged version: only the version is asked
        TESeal.getInstance().init(config(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET), listener);
        assertEquals(0, awaitAnswer().getInt("errCode"));
        // After two inits the version path was hit once and the API info path still once: the
        // second init only checked the version and reused the cached info.
        assertEquals(1, server.calls(GET_VERSION));
        assertEquals(1, server.calls(GET_API_INFO));

        // Raising the server's API version to 2 makes the next init see a newer version and fetch
        // the API info again, so its count goes from 1 to 2.
        server.apiVersion = 2;
        TESeal.getInstance().init(config(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET), listener);
        assertEquals(0, awaitAnswer().getInt("errCode"));
        assertEquals(2, server.calls(GET_API_INFO));
    }

    @Test
    public void deprecatedFormsReachTheServerToo() throws Exception {
        Sdk.reset();
        server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        // The static forms, with and without EnumServer.test, both reach this same server; their
        // counts (1 and 1) match a first init followed by a re-init with an unchanged version.
        TESeal.init(RuntimeEnvironment.getApplication(), Sdk.PROJECT_ID, Sdk.PROJECT_SECRET, listener);
        assertTrue(awaitAnswer().toString(), success[0]);
        TESeal.init(RuntimeEnvironment.getApplication(), Sdk.PROJECT_ID, Sdk.PROJECT_SECRET, listener, EnumServer.test);
        assertTrue(awaitAnswer().toString(), success[0]);
        assertEquals(1, server.calls(GET_API_INFO));
        assertEquals(1, server.calls(GET_VERSION));
    }

    @Test
    public void initFailures() throws Exception {
        Sdk.reset();
        // With an empty secret, init returns null and reports failure through the listener before
        // any server exists, so this check needs no network.
        assertNull(TESeal.getInstance().init(config(Sdk.PROJECT_ID, ""), listener));
        JSONObject o = awaitAnswer();
        assertFalse(success[0]);
        assertEquals("项目projectId和project_secret必填", o.getString("msg"));

        // the server refuses the signature made with another secret
        server = StandInServer.start(Sdk.PROJECT_ID, "another-secret");
        TESeal.getInstance().init(config(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET), listener);
        o = awaitAnswer();
        assertFalse(success[0]);
        assertEquals(10501, o.getInt("errCode"));
        assertTrue(o.getString("msg"), o.getString("msg").contains("签名验证失败"));
    }

    @Test
    public void rsaSignatureIsVerifiedWithTheKeyGivenToSetEncrypt() throws Exception {
        server = Sdk.initSdk();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // From here on the server checks RSA signatures with this pair's public key.
        server.rsaPublicKey = pair.getPublic();

        // An empty key is refused; the Base64 of the encoded private key is accepted and then used
        // to sign the next request.
        assertFalse(TESeal.getInstance().setEncrypt(EnumAlgorithm.rsa, ""));
        assertTrue(TESeal.getInstance().setEncrypt(EnumAlgorithm.rsa, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP)));
        TESealNetwork.getInterfaceVersion(networkListener());
        assertEquals(0, awaitAnswer().getInt("errCode"));

        // Signing with the other pair's private key no longer matches the server's public key, and
        // the server answers 10004.
        TESeal.getInstance().setEncrypt(EnumAlgorithm.rsa, Base64.encodeToString(other.getPrivate().getEncoded(), Base64.NO_WRAP));
        TESealNetwork.getInterfaceVersion(networkListener());
        assertEquals(10004, awaitAnswer().getInt("errCode"));
    }

    @Test
    public void faceAuthWithoutTheSigningKeyAnswers10504() throws Exception {
        Sdk.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // answer[0] is read right after faceAuth returns, with no wait, so the 10504 error has to
        // reach onError before faceAuth returns.
        TESeal.getInstance().faceAuth(activity, null, new FaceAuthListener() {
            @Override
            public void onSuccess(JSONObject o) {
            }

            @Override
            public void onError(JSONObject o) {
                answer[0] = o;
            }

            @Override
            public void onCancel(JSONObject o) {
            }
        });
        assertEquals(10504, answer[0].getInt("errCode"));
    }

    @Test
    public void midToastShowsItsText() throws Exception {
        server = Sdk.initSdk();
        // Each midToast becomes the latest toast, so the second check sees only the second text.
        SignApplication.getInstance().midToast("认证成功");
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        SignApplication.getInstance().midToast("再次提示");
        assertEquals("再次提示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoredAppInfoRebuildsTheOssClientAndAnUnreadableApiVersionIsUnknown() throws Exception {
        server = Sdk.initSdk();
        AppInfoBean saved = (AppInfoBean) new AppInfoBean().ReadFromPreferences();
        // The OSS host is changed before setAppInfo(saved); the test expects the upload to succeed
        // anyway, through the client rebuilt from the saved info.
        SignApplication.getInstance().setOssHost("http://127.0.0.1:1");
        SignApplication.getInstance().setAppInfo(saved);
        final String[] upload = new String[1];
        SignApplication.ossDoUploadByte("card".getBytes(), null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                upload[0] = "success";
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException client, ServiceException service) {
                upload[0] = "failure";
            }
        });
        Sdk.waitFor(() -> upload[0] != null);
        assertEquals("success", upload[0]);

        // "v2" does not parse as a number, so the version bean records -1.
        saved.setApiVersion("v2", Sdk.PROJECT_ID, GET_API_INFO);
        assertEquals(-1, saved.getApiVersionBean().apiVersion);
    }

    /**
     * Both onComplete and onError store into answer, so callers tell the outcome apart by errCode.
     */
    private TSealNetworkListener networkListener() {
        return new TSealNetworkListener() {
            @Override
            public void onComplete(JSONObject o) {
                answer[0] = o;
            }

            @Override
            public void onError(JSONObject o) {
                answer[0] = o;
            }

            @Override
            public void onCancel(JSONObject o) {
            }
        };
    }
}
