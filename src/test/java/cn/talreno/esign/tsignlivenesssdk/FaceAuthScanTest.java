/*
 * Robolectric tests drive the four-argument faceAuth down the scan path. PreviewCamera.frame feeds
 * card frames to IdCardAutoActivity, then the flow goes through FaceStep3Activity, liveness and
 * the compare screen, whose dialogs end it. Each test starts its own server through Sdk.initSdk
 * and grants permissions only where it needs them, so the permission test can see the request
 * being made. The PermissionGrant callback records its request code in granted. The tests check
 * the callbacks' JSON, the screens that are started, the CollectInfoInstance values and the
 * server's call counts.
 */
package cn.talreno.esign.tsignlivenesssdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.callback.IdCardCompareListener;
import cn.talreno.esign.tsignlivenesssdk.util.PermissionUtils;
import cn.talreno.esign.tsignlivenesssdk.util.TgPictureUtil;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep3Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.WaitFaceAllCompareActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.YiTuLivenessActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardAutoActivity;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;
import testutil.CardCamera;
import testutil.PreviewCamera;
import testutil.Sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.CardCamera.front;
import static testutil.Sdk.dialog;
import static testutil.Sdk.next;

/** TESeal.faceAuth on the scan path, through the SDK's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCamera.class)
public class FaceAuthScanTest {

    private static final String ID_NO = "11010519491231002X";
    /**
     * The native OCR endpoint. server.calls(OCR_NATIVE) counts the requests that reach it.
     */
    private static final String OCR_NATIVE = "/openapi_tech/rest/v2/realname/person/ocrNative";

    /**
     * Set inside each test rather than in setUp, because some tests call initSdk(true) and others
     * initSdk().
     */
    private StandInServer server;
    private Activity host;
    private final Sdk.Answer answer = new Sdk.Answer();
    /**
     * A one-element array so that the lambda below can write to it. -1 means the grant callback
     * has not been called.
     */
    private final int[] granted = {-1};

    /**
     * Stores the request code the SDK passes on once every permission has been granted.
     */
    private final PermissionUtils.PermissionGrant grant = requestCode -> granted[0] = requestCode;

    @Before
    public void setUp() throws Exception {
        PreviewCamera.addCameras();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Guarded against null because the server is created in the test body, not in setUp.
        if (server != null)
            server.stop();
    }

    private void grantPermissions() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Tests call this after initSdk and before faceAuth. The permission test leaves it out, so
        // the request goes ahead.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the dialog button posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From faceAuth over the card front to the liveness screen. */
    private YiTuLivenessActivity scan(byte[] front, IdCardCompareListener compare) {
        // With initSdk() not given true, the front alone leads to step 3. The success test, which
        // uses initSdk(true), also asks for the back.
        TESeal.getInstance().faceAuth(host, compare, answer, grant);
        next(IdCardAutoActivity.class);
        PreviewCamera.frame(front);
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        step3.findViewById(R.id.btn_start).performClick();
        return next(YiTuLivenessActivity.class);
    }

    /** A face, then three moves: the liveness passes and the compare screen opens. */
    private WaitFaceAllCompareActivity liveness() {
        PreviewCamera.movingFace();
        return next(WaitFaceAllCompareActivity.class);
    }

    @Test
    public void missingPermissionsAreRequestedAndTheirGrantHandedOn() throws Exception {
        server = Sdk.initSdk();
        // No permissions are granted, so faceAuth asks for them instead of opening the scan
        // screen.
        TESeal.getInstance().faceAuth(host, null, answer, grant);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // Request code 100 for the two permissions.
        assertEquals(100, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Robolectric records the permission request as a started activity with this action.
        // Nothing else is started after it, so the flow waits for the answer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(host).getNextStartedActivity());

        int denied = PackageManager.PERMISSION_DENIED, ok = PackageManager.PERMISSION_GRANTED;
        // One denial means the grant callback is not called, and granted stays at -1.
        PermissionUtils.requestPermissionsResult(host, 100, request.requestedPermissions, new int[]{ok, denied});
        assertEquals(-1, granted[0]);
        // When both are granted, the grant callback receives request code 100.
        PermissionUtils.requestPermissionsResult(host, 100, request.requestedPermissions, new int[]{ok, ok});
        assertEquals(100, granted[0]);
    }

    @Test
    public void frontAndBackLeadThroughLivenessAndCompareToSuccess() throws Exception {
        server = Sdk.initSdk(true);
        grantPermissions();
        // A file left in the picture root. Starting faceAuth deletes it, as the assertion that
        // follows checks.
        File stale = new File(TgPictureUtil.getTSignPicRootPath(), "stale.jpg");
        assertTrue(stale.createNewFile());
        // The back card carries only the validity, which a success must hand back unchanged.
        byte[] front = front("张三", ID_NO), back = CardCamera.card("validity=2010.01.01-2030.01.01");

        TESeal.getInstance().faceAuth(host, (idNo, name) -> ID_NO.equals(idNo) && "张三".equals(name), answer, grant);
        assertFalse(stale.exists());
        IdCardAutoActivity scan = next(IdCardAutoActivity.class);
        // A card with no fields and a back shown while the front is expected are both ignored. No
        // screen is started.
        PreviewCamera.frame(CardCamera.card());
        PreviewCamera.frame(back);
        assertNull(shadowOf(scan).peekNextStartedActivity());
        PreviewCamera.frame(front);
        // Once the front is read, a dialog asks for the back, and OK switches the tip to the back.
        click(dialog("身份证正面识别成功,请继续识别身份证背面"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("请将身份证背面放在框内识别", ((TextView) scan.findViewById(R.id.tv_tip)).getText().toString());
        // Showing the front again while the back is expected starts nothing.
        PreviewCamera.frame(front);
        assertNull(shadowOf(scan).peekNextStartedActivity());
        PreviewCamera.frame(back);
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        // serviceId1 is set off the test thread, and the test waits for it before starting the
        // liveness check.
        Sdk.waitFor(() -> CollectInfoInstance.getInstance().getServiceId1() != null);
        step3.findViewById(R.id.btn_start).performClick();
        next(YiTuLivenessActivity.class);
        liveness();

        click(dialog("实名认证成功"), AlertDialog.BUTTON_POSITIVE);
        JSONObject success = answer.take("success");
        assertEquals(0, success.getInt("errCode"));
        // The reported serviceId is the one that the scan stored in CollectInfoInstance.
        assertEquals(CollectInfoInstance.getInstance().getServiceId1(), success.getString("serviceId"));
        assertEquals(server.records.get(success.getString("serviceId")).getString("evidenceId"), success.getString("evidenceId"));
        assertEquals("张三", success.getString("name"));
        assertEquals(ID_NO, success.getString("idNo"));
        // The validity comes from the back card.
        assertEquals("2010.01.01-2030.01.01", success.getString("validity"));
        // filePath holds the front's bytes and backIdCardPath holds the back's bytes, each exactly
        // as fed.
        assertArrayEquals(front, Files.readAllBytes(new File(success.getString("filePath")).toPath()));
        assertArrayEquals(back, Files.readAllBytes(new File(success.getString("backIdCardPath")).toPath()));
    }

    @Test
    public void backOnTheLivenessScreenCancelsWithOneBeforeAndTwoAfterItStarted() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        // Back before the liveness check has started cancels with errCode 1.
        scan(front("张三", ID_NO), null).onBackPressed();
        assertEquals(1, answer.take("cancel").getInt("errCode"));

        YiTuLivenessActivity liveness = scan(front("张三", ID_NO), null);
        // Runs the work the liveness screen queued when it opened.
        shadowOf(Looper.getMainLooper()).idle();
        // A frame is fed, then the test waits until the screen sets mIsLivenessStarted.
        PreviewCamera.frame(PreviewCamera.stripes(60, 180));
        Sdk.waitFor(() -> liveness.mIsLivenessStarted);
        liveness.onBackPressed();
        // Back after the start cancels with errCode 2.
        assertEquals(2, answer.take("cancel").getInt("errCode"));
    }

    @Test
    public void aCardTheCompareListenerRefusesEndsWith10505() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        // The listener refuses ID_NO, so the card read is rejected. Pressing start on step 3
        // reports 10505 and finishes the screen.
        TESeal.getInstance().faceAuth(host, (idNo, name) -> !ID_NO.equals(idNo), answer, grant);
        next(IdCardAutoActivity.class);
        PreviewCamera.frame(front("张三", ID_NO));
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        step3.findViewById(R.id.btn_start).performClick();
        assertEquals(10505, answer.take("error").getInt("errCode"));
        assertTrue(step3.isFinishing());
    }

    @Test
    public void aFailedCompareRetriesFromTheScanOrEndsWithItsCode() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        // An idNo that differs from ID_NO, with which the compare ends in the failure dialog.
        scan(front("张三", "110105194912310021"), null);
        Sdk.waitFor(() -> CollectInfoInstance.getInstance().getServiceId1() != null);
        // The compare screen's intent is kept so the same screen can be built again below.
        Intent compare = liveness().getIntent();

        // The negative button on the failure dialog restarts the flow from the scan.
        click(dialog("实名认证失败"), AlertDialog.BUTTON_NEGATIVE);
        next(IdCardAutoActivity.class);
        // Rebuilding the compare screen from the kept intent brings the failure dialog back. Its
        // positive button ends the flow with 10512.
        Robolectric.buildActivity(WaitFaceAllCompareActivity.class, compare).setup();
        click(dialog("实名认证失败"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10512, answer.take("error").getInt("errCode"));
    }

    @Test
    public void aRefusedUploadEndsWith10502() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        YiTuLivenessActivity liveness = scan(front("张三", ID_NO), null);
        Sdk.waitFor(() -> CollectInfoInstance.getInstance().getServiceId1() != null);
        // Removes the server records whose keys begin with "STS." after the scan. The upload on
        // the compare screen then fails with the network dialog and 10502.
        server.records.keySet().removeIf(key -> key.startsWith("STS."));
        liveness();
        click(dialog("网络异常,请稍后再认证"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10502, answer.take("error").getInt("errCode"));
    }

    @Test
    public void aCardUploadFailedDuringTheScanIsRedoneByTheCompareScreen() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        SignApplication.getInstance().setOssHost("http://127.0.0.1:1");
        scan(front("张三", ID_NO), null);
        // The real host is put back before the liveness check, so the compare screen's second
        // upload succeeds and the flow ends in success.
        SignApplication.getInstance().setOssHost(server.url());
        liveness();
        click(dialog("实名认证成功"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ID_NO, answer.take("success").getString("idNo"));
    }

    @Test
    public void aRefusedOcrNativeEndsWith10513() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        // The card carries the idNo "12345".
        scan(front("张三", "12345"), null);
        // Waits for the first ocrNative call and for the card's OSS key, both of which come off
        // the test thread.
        Sdk.waitFor(() -> server.calls(OCR_NATIVE) == 1 && CollectInfoInstance.getInstance().getIdCardOssKey() != null);
        liveness();
        click(dialog("上传到服务器失败"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10513, answer.take("error").getInt("errCode"));
        // The compare screen calls ocrNative a second time, and the flow ends with 10513.
        assertEquals(2, server.calls(OCR_NATIVE));
    }
}
