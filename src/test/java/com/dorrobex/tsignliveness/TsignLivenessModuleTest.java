/*
 * Drives TsignLivenessModule's openFaceAuth through its two paths, the automatic card scan and the
 * card camera. Both lead to the liveness screen, the compare screen and the four-elements page.
 * StandInServer answers the requests, while CardCamera and PreviewCamera supply card pictures and
 * faces. Results come back as events on the list registered in setUp, and event waits until the
 * i-th one has arrived. Sdk.next returns each screen once the one before has opened it, so the
 * steps run in the order the SDK opens screens.
 */
package com.dorrobex.tsignliveness;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.util.PermissionUtils;
import cn.talreno.esign.tsignlivenesssdk.util.TgPictureUtil;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.BaseActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep1Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep3Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.WaitFaceAllCompareActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.YiTuLivenessActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardAutoActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardCameraActivity;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testutil.CardCamera;
import testutil.PreviewCamera;
import testutil.Sdk;
import testutil.Uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TsignLivenessModule's jsmethod_* under the engine stand-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardCamera.class)
public class TsignLivenessModuleTest {

    private static final String ID_NO = "11010519491231002X";
    /**
     * JSON fragment with both keys; the secret's key is spelled projectSecert, as the module reads
     * it.
     */
    private static final String KEYS = "\"projectId\":\"" + Sdk.PROJECT_ID + "\",\"projectSecert\":\"" + Sdk.PROJECT_SECRET + "\"";

    private StandInServer server;
    private UZWebView page;
    private UZAppActivity host;
    private TsignLivenessModule module;
    private List<JSONObject[]> events;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        PreviewCamera.addCameras();
        page = Uz.page();
        host = (UZAppActivity) page.getContext();
        module = new TsignLivenessModule(page);
        // The listener is registered before any call, so no Result event is missed.
        events = Uz.call(page, module::jsmethod_addEventListener, "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject event(int i) {
        // Polls until at least i + 1 events exist, then returns the status object of the i-th.
        Sdk.waitFor(() -> events.size() > i);
        return events.get(i)[0];
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A tap on an SDK screen, long enough after the last one (the SDK ignores taps within a second). */
    private static void tap(View view) {
        // Zeroing BaseActivity's static lastClickTime makes the next click count.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        view.performClick();
    }

    /** From the card front scanned to the liveness screen's start button. */
    private void scan(String name) throws Exception {
        Sdk.next(IdCardAutoActivity.class);
        // The front of a card with the given name and the fixed ID number is fed as a preview
        // frame, after which the liveness intro screen opens.
        PreviewCamera.frame(CardCamera.front(name, ID_NO));
        Sdk.next(FaceStep3Activity.class).findViewById(R.id.btn_start).performClick();
    }

    /** A face and three moves on the liveness screen, then the compare screen's success dialog confirmed. */
    private static void liveness() {
        Sdk.next(YiTuLivenessActivity.class);
        PreviewCamera.movingFace();
        Sdk.next(WaitFaceAllCompareActivity.class);
        // Confirming the success dialog leads to the Result event and the four-elements page.
        Sdk.dialog("实名认证成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withoutProjectIdOrSecretTheCallGetsTheError() throws Exception {
        // Only projectId is given, so the call fails at once and no screen opens.
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_openFaceAuth, "{\"projectId\":\"" + Sdk.PROJECT_ID + "\"}");
        assertEquals(1, answers.size());
        assertFalse(answers.get(0)[0].getBoolean("status"));
        assertEquals("projectId or projectSecert is null", answers.get(0)[1].getString("msg"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anInitFailureArrivesAsResultEvent() throws Exception {
        // A wrong secret makes init fail; the failure arrives as a Result event with code 10501,
        // not as a call error.
        Uz.call(page, module::jsmethod_openFaceAuth, "{\"projectId\":\"" + Sdk.PROJECT_ID + "\",\"projectSecert\":\"another\"}");
        JSONObject result = event(0);
        assertEquals("Result", result.getString("evenType"));
        assertEquals(10501, result.getInt("errCode"));
    }

    @Test
    public void scanPathAfterThePermissionGrantEndsInResultAndTheFourElementsPage() throws Exception {
        Uz.call(page, module::jsmethod_openFaceAuth, "{" + KEYS + ",\"isNeedBackIdCard\":false,\"preIdCard\":\"" + ID_NO + "\",\"preName\":\"张三\"}");
        // Permissions are not granted yet, so the module requests them with PermissionUtils'
        // multi-permission code.
        Sdk.waitFor(() -> shadowOf(host).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(PermissionUtils.CODE_MULTI_PERMISSION, request.requestCode);
        // The launch already queued by the request is discarded.
        shadowOf(host).getNextStartedActivity();
        grantPermissions();
        int ok = PackageManager.PERMISSION_GRANTED;
        // The grant is passed back through PermissionUtils with one granted result for each of the
        // two permissions, standing in for the activity callback.
        PermissionUtils.requestPermissionsResult(host, request.requestCode, request.requestedPermissions, new int[]{ok, ok});

        scan("张三");
        liveness();

        JSONObject result = event(0);
        assertEquals(result.toString(), 0, result.getInt("errCode"));
        assertEquals("Result", result.getString("evenType"));
        assertEquals(ID_NO, result.getString("idNo"));
        // The serviceId in the result is one the server recorded.
        assertTrue(server.records.containsKey(result.getString("serviceId")));
        assertEquals("张三", ((TextView) host.findViewById(R.id.etName)).getText().toString());

        List<JSONObject[]> closed = Uz.call(page, module::jsmethod_closeLivenessPage, "{}");
        assertTrue(closed.get(0)[0].getBoolean("status"));
        // Closing the page removes the four-elements views from the host.
        assertNull(host.findViewById(R.id.btn_query));
    }

    @Test
    public void aCardOtherThanThePresetOneEndsWith10505() throws Exception {
        grantPermissions();
        // The preset name differs from the name on the scanned card, so the flow ends with Result
        // code 10505 before liveness.
        Uz.call(page, module::jsmethod_openFaceAuth, "{" + KEYS + ",\"isNeedBackIdCard\":false,\"preIdCard\":\"" + ID_NO + "\",\"preName\":\"李四\"}");
        scan("张三");
        JSONObject result = event(0);
        assertEquals("Result", result.getString("evenType"));
        assertEquals(10505, result.getInt("errCode"));
    }

    @Test
    public void cameraPathOpensFaceStep1AndClearsTheImageCacheUnlessAskedNotTo() throws Exception {
        File stale = new File(TgPictureUtil.getTSignPicRootPath(), "stale.jpg");
        assertTrue(stale.createNewFile());
        // isClearImageCache false keeps the stale file; the second call, without that flag,
        // deletes it.
        Uz.call(page, module::jsmethod_openFaceAuth, "{" + KEYS + ",\"isJumpFirstPage\":true,\"isClearImageCache\":false}");
        Sdk.next(FaceStep1Activity.class);
        assertTrue(stale.exists());
        Uz.call(page, module::jsmethod_openFaceAuth, "{" + KEYS + ",\"isJumpFirstPage\":true}");
        Sdk.next(FaceStep1Activity.class);
        assertFalse(stale.exists());
    }

    @Test
    public void cameraPathEndsInTheFourElementsPageThatSendsQueryDataCountsDownAndClosesOnBack() throws Exception {
        grantPermissions();
        Uz.call(page, module::jsmethod_openFaceAuth, "{" + KEYS + ",\"isJumpFirstPage\":true}");
        tap(Sdk.next(FaceStep1Activity.class).findViewById(R.id.btn_start));
        IdCardCameraActivity camera = Sdk.next(IdCardCameraActivity.class);
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.surface_view)).getChildAt(0);
        // Gives the preview surface a size, then sets the picture the next capture returns.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 426);
        CardCamera.picture = CardCamera.front("张三", ID_NO);
        View shutter = camera.findViewById(R.id.btnTakePhoto);
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        // The shutter is driven by touch down and up rather than performClick; idling the main
        // looper then delivers the picture.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        tap(camera.findViewById(R.id.btn_next));
        Sdk.next(FaceStep3Activity.class).findViewById(R.id.btn_start).performClick();
        liveness();
        JSONObject result = event(0);
        assertEquals(result.toString(), 0, result.getInt("errCode"));
        assertEquals("张三", ((TextView) host.findViewById(R.id.etName)).getText().toString());
        assertEquals(ID_NO, ((TextView) host.findViewById(R.id.etIdNo)).getText().toString());

        ((EditText) host.findViewById(R.id.tvBankcard)).setText("6222020200112233445");
        ((EditText) host.findViewById(R.id.tvMobile)).setText("13800138000");
        Button query = (Button) host.findViewById(R.id.btn_query);
        query.performClick();
        JSONObject data = event(1);
        assertEquals("QueryData", data.getString("evenType"));
        assertEquals("张三", data.getString("name"));
        assertEquals(ID_NO, data.getString("idno"));
        assertEquals("6222020200112233445", data.getString("bankcard"));
        assertEquals("13800138000", data.getString("mobile"));

        // After the query event at index 1, the button counts down from 60 to 0 with one CountDown
        // event per second; count c is event 62 - c, so 60 is index 2 and 0 is index 62. Idling
        // 999 ms adds no event and the next 1 ms adds one, so ticks are exactly one second apart.
        // The button stays disabled and shows seconds until 0, then shows the query label and is
        // enabled again.
        for (int count = 60; count >= 0; count--) {
            JSONObject tick = event(62 - count);
            assertEquals("CountDown", tick.getString("evenType"));
            assertEquals(count, tick.getInt("count"));
            assertEquals(count > 0 ? count + "秒" : "查询", query.getText().toString());
            assertEquals(count == 0, query.isEnabled());
            shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
            assertEquals(63 - count, events.size());
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        }
        assertEquals(63, events.size());

        // The history link closes the page with a Result event whose errCode is 1.
        host.findViewById(R.id.ivHistoryHref).performClick();
        JSONObject back = event(63);
        assertEquals("Result", back.getString("evenType"));
        assertEquals(1, back.getInt("errCode"));
        assertNull(host.findViewById(R.id.btn_query));
    }
}
