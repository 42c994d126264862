/*
 * Tests the screen-record module's JS methods under Robolectric through a page built by Uz, which
 * returns each callback as a pair of JSON objects: status first, error second. State lives in
 * ScreenRecordSingleton and the static listenerContext, so setUp resets them before every test.
 * Recording needs the storage and audio permissions, after which startRecordService asks for a
 * screen-capture grant. After an OK result, or with a grant saved from an earlier one,
 * ScreenRecordService is started. startRecord and stopRecord then work while that service runs.
 */
package com.dorrobex.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testutil.Sdk;
import testutil.Uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordModuleTest {

    private Application app;
    private UZWebView page;
    private UZAppActivity activity;
    private ScreenRecordModule module;

    @Before
    public void setUp() {
        // The singleton outlives each test, so its flags, result code and saved grant intent are
        // cleared. Otherwise a grant kept from one test would let startRecordService skip the
        // capture request in the next.
        ScreenRecordSingleton s = ScreenRecordSingleton.getInstance();
        s.setStartServer(false);
        s.setStartRecord(false);
        s.setResultCode(0);
        s.setResultIntent(null);
        ScreenRecordModule.listenerContext = null;
        app = RuntimeEnvironment.getApplication();
        page = Uz.page();
        activity = (UZAppActivity) page.getContext();
        module = new ScreenRecordModule(page);
    }

    /**
     * Expects exactly one callback with a false status and returns the message from its error
     * object.
     */
    private static String msg(List<JSONObject[]> answers) {
        assertEquals(1, answers.size());
        assertFalse(answers.get(0)[0].optBoolean("status", true));
        return answers.get(0)[1].optString("msg");
    }

    /** startRecordService with path, the user allowing the capture; the system's service is returned. */
    private ServiceController<ScreenRecordService> startService(String params) {
        // Both permissions are granted first, so the call goes straight to the capture request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_startRecordService, params);
        assertTrue(answers.get(0)[0].optBoolean("status"));
        // The capture request is answered OK with Uz's grant intent. Robolectric only records the
        // service start that follows, so the service is then built and started by hand from that
        // intent.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Uz.captureGrant());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void startRecordServiceAsksPermissionsThenCaptureGrant() {
        // Without permissions the call fails with the permission message, requests RECORD_AUDIO
        // and starts no service.
        assertEquals("请开启录音权限，sd卡写权限", msg(Uz.call(page, module::jsmethod_startRecordService, "{}")));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertNull(shadowOf(app).getNextStartedService());

        startService("{\"path\":\"fs://videos\"}");
        assertTrue(new File(module.makeRealPath("fs://videos")).isDirectory());
        // A second start while the service runs fails even with a different path.
        assertEquals("录制服务已经启动", msg(Uz.call(page, module::jsmethod_startRecordService, "{\"path\":\"fs://other\"}")));
    }

    @Test
    public void startThenStopRecordGivesTheFileInThePath() {
        startService("{\"path\":\"fs://videos\"}");
        // stopRecord before startRecord fails with the not-started message.
        assertEquals("录制未开始，不能结束操作", msg(Uz.call(page, module::jsmethod_stopRecord, "{}")));

        List<JSONObject[]> started = Uz.call(page, module::jsmethod_startRecord, "{}");
        // startRecord answers asynchronously, so the test polls for the callback.
        Sdk.waitFor(() -> !started.isEmpty());
        assertTrue(started.get(0)[1] + "", started.get(0)[0].optBoolean("status"));
        // A second startRecord while recording fails with the in-progress message.
        assertEquals("正在录制中", msg(Uz.call(page, module::jsmethod_startRecord, "{}")));

        List<JSONObject[]> stopped = Uz.call(page, module::jsmethod_stopRecord, "{}");
        Sdk.waitFor(() -> !stopped.isEmpty());
        assertTrue(stopped.get(0)[0].optBoolean("status"));
        File file = new File(stopped.get(0)[0].optString("path"));
        // The recording lands in the resolved directory with an .mp4 name.
        assertEquals(new File(module.makeRealPath("fs://videos")), file.getParentFile());
        assertTrue(file.getName().endsWith(".mp4"));
    }

    @Test
    public void stoppedServiceRefusesRecordingAndRestartsWithTheSavedGrant() {
        // Before any service has started, startRecord reports the service as stopped.
        assertEquals("录制服务已经停止", msg(Uz.call(page, module::jsmethod_startRecord, "{}")));
        ServiceController<ScreenRecordService> service = startService("{}");
        Uz.call(page, module::jsmethod_startRecord, "{}");
        Sdk.waitFor(() -> ScreenRecordSingleton.getInstance().isStartRecord());

        assertTrue(Uz.call(page, module::jsmethod_stopRecordService, "{}").get(0)[0].optBoolean("status"));
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopRecordService only asks the system to stop the service; destroy runs its teardown,
        // after which the recording flag is false.
        service.destroy();
        assertFalse(ScreenRecordSingleton.getInstance().isStartRecord());
        assertEquals("录制服务已经停止", msg(Uz.call(page, module::jsmethod_startRecord, "{}")));
        assertEquals("录制服务已经停止", msg(Uz.call(page, module::jsmethod_stopRecord, "{}")));
        assertEquals("录制服务已经停止", msg(Uz.call(page, module::jsmethod_stopRecordService, "{}")));

        // the saved grant starts the service again without asking
        assertTrue(Uz.call(page, module::jsmethod_startRecordService, "{}").get(0)[0].optBoolean("status"));
        // No capture request is made this time, yet a service start is queued.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelledCaptureLeavesTheServiceStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Uz.call(page, module::jsmethod_startRecordService, "{}");
        // A cancelled capture with no data intent starts no service; a later start answered OK
        // still works.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("录制服务已经停止", msg(Uz.call(page, module::jsmethod_startRecord, "{}")));
        startService("{}");
    }

    @Test
    public void floatingButtonStartsAndStopsRecording() {
        // The listener is registered before the service starts, so the button's events arrive in
        // this list.
        List<JSONObject[]> events = Uz.call(page, module::jsmethod_addEventListener, "{}");
        startService("{\"path\":\"fs://videos\",\"isShowBtn\":true}");
        // The floating button is the last view added to the window manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ImageView button = (ImageView) views.get(views.size() - 1).findViewById(R.id.iv_record);
        assertEquals(R.drawable.capture_ic_record, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Each click toggles recording, swaps the icon and emits an event whose type key is
        // spelled evenType; the stop event carries the .mp4 path.
        button.performClick();
        assertEquals("startRecord", events.get(0)[0].optString("evenType"));
        assertTrue(ScreenRecordSingleton.getInstance().isStartRecord());
        assertEquals(R.drawable.capture_ic_recording, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertEquals("stopRecord", events.get(1)[0].optString("evenType"));
        assertTrue(events.get(1)[0].optString("path").endsWith(".mp4"));
        assertFalse(ScreenRecordSingleton.getInstance().isStartRecord());
    }
}
