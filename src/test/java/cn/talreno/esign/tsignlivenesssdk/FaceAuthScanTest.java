package cn.talreno.esign.tsignlivenesssdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.callback.FaceAuthListener;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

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

/** J3: TESeal.faceAuth on the scan path, through the SDK's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCamera.class)
public class FaceAuthScanTest {

    private static final String ID_NO = "11010519491231002X";
    private static final String OCR_NATIVE = "/openapi_tech/rest/v2/realname/person/ocrNative";

    private StandInServer server;
    private Activity host;
    private final String[] answer = new String[1];
    private final int[] granted = {-1};

    private final FaceAuthListener listener = new FaceAuthListener() {
        @Override
        public void onSuccess(JSONObject root) {
            answer[0] = "success " + root;
        }

        @Override
        public void onCancel(JSONObject root) {
            answer[0] = "cancel " + root;
        }

        @Override
        public void onError(JSONObject root) {
            answer[0] = "error " + root;
        }
    };

    private final PermissionUtils.PermissionGrant grant = requestCode -> granted[0] = requestCode;

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
    }

    private void grantPermissions() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The front of a card with this idNo. */
    private static byte[] front(String idNo) throws Exception {
        return CardCamera.card("name=张三", "idNo=" + idNo, "sex=男", "birthday=1949-12-31", "address=北京市朝阳区", "national=汉");
    }

    /** The activity the SDK started last, created and shown. */
    private static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Sdk.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(String message) {
        Sdk.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JSONObject answer(String kind) throws Exception {
        Sdk.waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].startsWith(kind + " "));
        return new JSONObject(answer[0].substring(kind.length() + 1));
    }

    /** From faceAuth over the card front to the liveness screen. */
    private YiTuLivenessActivity scan(byte[] front, IdCardCompareListener compare) {
        TESeal.getInstance().faceAuth(host, compare, listener, grant);
        next(IdCardAutoActivity.class);
        PreviewCamera.frame(front);
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        step3.findViewById(R.id.btn_start).performClick();
        return next(YiTuLivenessActivity.class);
    }

    /** A face, then three moves: the liveness passes and the compare screen opens. */
    private WaitFaceAllCompareActivity liveness() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++)
            PreviewCamera.frame(i % 2 == 0 ? PreviewCamera.stripes(60, 180) : PreviewCamera.stripes(180, 60));
        return next(WaitFaceAllCompareActivity.class);
    }

    @Test
    public void missingPermissionsAreRequestedAndTheirGrantHandedOn() throws Exception {
        server = Sdk.initSdk();
        TESeal.getInstance().faceAuth(host, null, listener, grant);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(host).getNextStartedActivity());

        int denied = PackageManager.PERMISSION_DENIED, ok = PackageManager.PERMISSION_GRANTED;
        PermissionUtils.requestPermissionsResult(host, 100, request.requestedPermissions, new int[]{ok, denied});
        assertEquals(-1, granted[0]);
        PermissionUtils.requestPermissionsResult(host, 100, request.requestedPermissions, new int[]{ok, ok});
        assertEquals(100, granted[0]);
    }

    @Test
    public void frontAndBackLeadThroughLivenessAndCompareToSuccess() throws Exception {
        server = Sdk.initSdk(true);
        grantPermissions();
        File stale = new File(TgPictureUtil.getTSignPicRootPath(), "stale.jpg");
        assertTrue(stale.createNewFile());
        byte[] front = front(ID_NO), back = CardCamera.card("validity=2010.01.01-2030.01.01");

        TESeal.getInstance().faceAuth(host, (idNo, name) -> ID_NO.equals(idNo) && "张三".equals(name), listener, grant);
        assertFalse(stale.exists());
        IdCardAutoActivity scan = next(IdCardAutoActivity.class);
        PreviewCamera.frame(CardCamera.card());
        PreviewCamera.frame(back);
        assertNull(shadowOf(scan).peekNextStartedActivity());
        PreviewCamera.frame(front);
        click(dialog("身份证正面识别成功,请继续识别身份证背面"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("请将身份证背面放在框内识别", ((TextView) scan.findViewById(R.id.tv_tip)).getText().toString());
        PreviewCamera.frame(front);
        assertNull(shadowOf(scan).peekNextStartedActivity());
        PreviewCamera.frame(back);
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        Sdk.waitFor(() -> CollectInfoInstance.getInstance().getServiceId1() != null);
        step3.findViewById(R.id.btn_start).performClick();
        next(YiTuLivenessActivity.class);
        liveness();

        click(dialog("实名认证成功"), AlertDialog.BUTTON_POSITIVE);
        JSONObject success = answer("success");
        assertEquals(0, success.getInt("errCode"));
        assertEquals(CollectInfoInstance.getInstance().getServiceId1(), success.getString("serviceId"));
        assertEquals(server.records.get(success.getString("serviceId")).getString("evidenceId"), success.getString("evidenceId"));
        assertEquals("张三", success.getString("name"));
        assertEquals(ID_NO, success.getString("idNo"));
        assertEquals("2010.01.01-2030.01.01", success.getString("validity"));
        assertArrayEquals(front, Files.readAllBytes(new File(success.getString("filePath")).toPath()));
        assertArrayEquals(back, Files.readAllBytes(new File(success.getString("backIdCardPath")).toPath()));
    }

    @Test
    public void backOnTheLivenessScreenCancelsWithOneBeforeAndTwoAfterItStarted() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        scan(front(ID_NO), null).onBackPressed();
        assertEquals(1, answer("cancel").getInt("errCode"));

        answer[0] = null;
        YiTuLivenessActivity liveness = scan(front(ID_NO), null);
        shadowOf(Looper.getMainLooper()).idle();
        PreviewCamera.frame(PreviewCamera.stripes(60, 180));
        Sdk.waitFor(() -> liveness.mIsLivenessStarted);
        liveness.onBackPressed();
        assertEquals(2, answer("cancel").getInt("errCode"));
    }

    @Test
    public void aCardTheCompareListenerRefusesEndsWith10505() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        TESeal.getInstance().faceAuth(host, (idNo, name) -> !ID_NO.equals(idNo), listener, grant);
        next(IdCardAutoActivity.class);
        PreviewCamera.frame(front(ID_NO));
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        step3.findViewById(R.id.btn_start).performClick();
        assertEquals(10505, answer("error").getInt("errCode"));
        assertTrue(step3.isFinishing());
    }

    @Test
    public void aFailedCompareRetriesFromTheScanOrEndsWithItsCode() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        scan(front("110105194912310021"), null);
        Sdk.waitFor(() -> CollectInfoInstance.getInstance().getServiceId1() != null);
        Intent compare = liveness().getIntent();

        click(dialog("实名认证失败"), AlertDialog.BUTTON_NEGATIVE);
        next(IdCardAutoActivity.class);
        Robolectric.buildActivity(WaitFaceAllCompareActivity.class, compare).setup();
        click(dialog("实名认证失败"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10512, answer("error").getInt("errCode"));
    }

    @Test
    public void aRefusedUploadEndsWith10502() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        YiTuLivenessActivity liveness = scan(front(ID_NO), null);
        Sdk.waitFor(() -> CollectInfoInstance.getInstance().getServiceId1() != null);
        server.records.keySet().removeIf(key -> key.startsWith("STS."));
        liveness();
        click(dialog("网络异常,请稍后再认证"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10502, answer("error").getInt("errCode"));
    }

    @Test
    public void aRefusedOcrNativeEndsWith10513() throws Exception {
        server = Sdk.initSdk();
        grantPermissions();
        scan(front("12345"), null);
        Sdk.waitFor(() -> server.calls(OCR_NATIVE) == 1 && CollectInfoInstance.getInstance().getIdCardOssKey() != null);
        liveness();
        click(dialog("上传到服务器失败"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10513, answer("error").getInt("errCode"));
        assertEquals(2, server.calls(OCR_NATIVE));
    }
}
