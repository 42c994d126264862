/*
 * Robolectric tests drive faceAuth down the camera path, from the first step through the card
 * camera screen, OCR, liveness and the compare screen, and check what reaches the Sdk.Answer
 * callbacks. setUp registers cameras, grants permissions, starts the server through Sdk.initSdk
 * and builds a plain host activity for each test. camera() must run before shutter or shoot,
 * because it opens the camera screen and brings its preview surface up. Photos reach the SDK
 * through the static CardCamera.picture, and the SDK's click guard is defeated by zeroing
 * BaseActivity.lastClickTime before each press. The assertions read the callback's JSON, the
 * toasts, the visibility of the screen's buttons and the server's call counts.
 */
package cn.talreno.esign.tsignlivenesssdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talreno.esign.tsignlivenesssdk.bean.custom.CustomStyle;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.BaseActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep1Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.FaceStep3Activity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.WaitFaceAllCompareActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.Face.YiTuLivenessActivity;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardCameraActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testutil.CardCamera;
import testutil.PreviewCamera;
import testutil.Sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Sdk.next;

/** TESeal.faceAuth on the camera path and TESeal.setCustomStyle, through the SDK's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardCamera.class)
public class FaceAuthCameraTest {

    /**
     * The number printed on the card photos. The compare listener in camera() accepts only this
     * number, and a success must hand it back as idNo.
     */
    private static final String ID_NO = "11010519491231002X";
    /**
     * The OCR endpoint. server.calls(OCR) counts the requests that reach it, which shows how many
     * photos were sent for recognition.
     */
    private static final String OCR = "/openapi_tech/rest/v2/realname/person/ocr";

    /**
     * Created in setUp by Sdk.initSdk and stopped in tearDown, so each test starts with a fresh
     * server and fresh records.
     */
    private StandInServer server;
    /**
     * The caller that faceAuth is started from, and the activity that the SDK's screens are
     * launched over.
     */
    private Activity host;
    /**
     * Collects what the SDK reports. Each test reads it with take("success"), take("error") or
     * take("cancel") and checks the errCode of the JSON that comes back.
     */
    private final Sdk.Answer answer = new Sdk.Answer();

    @Before
    public void setUp() throws Exception {
        PreviewCamera.addCameras();
        // Both permissions are granted before faceAuth runs, so the flow is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = Sdk.initSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user's tap, long enough after the last one (the SDK ignores taps within a second). */
    private static void tap(View view) {
        // Zeroing the static makes the time since the last click look long whatever the clock
        // reads. Without it, the second tap in a test would fall inside the one-second window and
        // be dropped.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        view.performClick();
    }

    /** From faceAuth over the first step to the camera screen, its preview running. */
    private IdCardCameraActivity camera() {
        // The three-argument faceAuth, with a compare listener that returns true only for ID_NO
        // and the test name.
        TESeal.getInstance().faceAuth(host, (idNo, name) -> ID_NO.equals(idNo) && "张三".equals(name), answer);
        tap(next(FaceStep1Activity.class).findViewById(R.id.btn_start));
        IdCardCameraActivity camera = next(IdCardCameraActivity.class);
        // surface_view is a container. Child 0 is the SurfaceView preview, and child 1 is the mask
        // that the style test draws.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.surface_view)).getChildAt(0);
        // A surface change of 320x426 runs the activity's holder callbacks, which start the
        // preview. The style test draws its mask into a bitmap of the same size.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 426);
        return camera;
    }

    /** Presses the shutter button, the camera to take photo; its answer waits on the main looper. */
    private static void shutter(IdCardCameraActivity camera, byte[] photo) {
        // takePicture hands this array to the JPEG callback, and null becomes an empty array.
        CardCamera.picture = photo;
        View shutter = camera.findViewById(R.id.btnTakePhoto);
        // The same click-guard reset as in tap, needed here because the shutter is pressed through
        // touch events rather than through tap.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        // A down and then an up at (10, 10) make up the press. Both events carry time 0 and no
        // meta state.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Takes photo with the shutter button, then presses next. */
    private static void shoot(IdCardCameraActivity camera, byte[] photo) {
        shutter(camera, photo);
        // Runs the onPictureTaken callback that CardCamera posted. Until that runs, btn_next stays
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the photo was not taken, before the tap on next could hide that.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btn_next).getVisibility());
        tap(camera.findViewById(R.id.btn_next));
    }

    /**
     * True when the screen is back in its preview state: the shutter is shown and next is gone.
     */
    private static boolean previewing(IdCardCameraActivity camera) {
        return camera.findViewById(R.id.btnTakePhoto).getVisibility() == View.VISIBLE
                && camera.findViewById(R.id.btn_next).getVisibility() == View.GONE;
    }

    @Test
    public void aCardPhotoLeadsThroughOcrLivenessAndCompareToSuccess() throws Exception {
        // A JPEG that carries the name and ID_NO, plus the other front fields, in the recogniser's
        // text block.
        byte[] photo = CardCamera.front("张三", ID_NO);
        shoot(camera(), photo);
        FaceStep3Activity step3 = next(FaceStep3Activity.class);
        // Exactly one OCR request is made for one accepted photo.
        assertEquals(1, server.calls(OCR));
        // A plain performClick is enough here, since this is the first click on the new screen.
        step3.findViewById(R.id.btn_start).performClick();
        next(YiTuLivenessActivity.class);
        // Drives the liveness check through its moves, after which the compare screen opens.
        PreviewCamera.movingFace();
        next(WaitFaceAllCompareActivity.class);
        // Pressing OK on the success dialog is what delivers the success callback.
        Sdk.dialog("实名认证成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JSONObject success = answer.take("success");
        assertEquals(0, success.getInt("errCode"));
        assertEquals("张三", success.getString("name"));
        assertEquals(ID_NO, success.getString("idNo"));
        // The evidenceId that is reported must be the one the server stored for the reported
        // serviceId.
        assertEquals(server.records.get(success.getString("serviceId")).getString("evidenceId"), success.getString("evidenceId"));
        // The file at filePath holds exactly the bytes of the photo that was shot.
        assertArrayEquals(photo, Files.readAllBytes(new File(success.getString("filePath")).toPath()));
    }

    @Test
    public void nextWithoutAPhotoShowsTheMessageAndReturnsToThePreview() throws Exception {
        IdCardCameraActivity camera = camera();
        // The callback is queued with an empty picture but never run, because next is tapped
        // without idling the main looper.
        shutter(camera, null);
        tap(camera.findViewById(R.id.btn_next));
        assertEquals("没有发现照片,请重新拍照", ShadowToast.getTextOfLatestToast());
        assertTrue(previewing(camera));
        // Nothing was uploaded, so server.objects stays empty.
        assertTrue(server.objects.isEmpty());
    }

    @Test
    public void threePhotosWithoutACardEndWith10510() throws Exception {
        IdCardCameraActivity camera = camera();
        // Two attempts with card(), which carries no fields, both fail recognition. Each one adds
        // an OCR call, shows the retry toast and goes back to the preview.
        for (int i = 1; i <= 2; i++) {
            shoot(camera, CardCamera.card());
            // A copy of i that the lambda can capture, since the loop variable is not effectively
            // final.
            int calls = i;
            // The OCR request and the return to the preview happen off the test thread, so the
            // test polls until both are seen.
            Sdk.waitFor(() -> server.calls(OCR) == calls && previewing(camera));
            assertEquals("身份证识别失败，请重新拍摄...", ShadowToast.getTextOfLatestToast());
        }
        // The third card carries only sex and is still refused, which ends the flow with 10510
        // after three OCR calls in total.
        shoot(camera, CardCamera.card("sex=男"));
        assertEquals(10510, answer.take("error").getInt("errCode"));
        assertEquals(3, server.calls(OCR));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void threeRefusedUploadsEndWith10502() throws Exception {
        // the tech API grants no OSS key, so the object store refuses every upload
        server.route("/openapi_tech/rest/v2/oss/securityToken", true, r -> StandInServer.error(10001, "无权限"));
        IdCardCameraActivity camera = camera();
        byte[] photo = CardCamera.card("name=张三", "idNo=" + ID_NO);
        // One shot, then two taps on next in the loop make three upload attempts.
        shoot(camera, photo);
        for (int i = 1; i <= 2; i++) {
            // The upload runs off the test thread, so the test waits for its failure toast.
            Sdk.waitFor(() -> "上传身份证照片失败".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing the toasts keeps the next waitFor from matching the toast it has already
            // seen.
            ShadowToast.reset();
            tap(camera.findViewById(R.id.btn_next));
        }
        // The third refusal ends the flow with 10502.
        assertEquals(10502, answer.take("error").getInt("errCode"));
        // OCR was never called, because the upload fails before any recognition is asked for.
        assertEquals(0, server.calls(OCR));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void backOnTheFirstStepOrTheCameraCancelsWith1() throws Exception {
        // No compare listener is needed, since the flow is cancelled before any card is read.
        TESeal.getInstance().faceAuth(host, null, answer);
        // ivHistoryHref acts as the back button on the first step, and the flow reports cancel
        // with errCode 1.
        next(FaceStep1Activity.class).findViewById(R.id.ivHistoryHref).performClick();
        assertEquals(1, answer.take("cancel").getInt("errCode"));

        // A second faceAuth in the same test reaches the camera screen, whose own back control
        // also cancels with 1.
        IdCardCameraActivity camera = camera();
        camera.findViewById(R.id.ivHistoryHref).performClick();
        assertEquals(1, answer.take("cancel").getInt("errCode"));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aCustomStyleColoursTheTitleBarsAndTheCameraCorners() throws Exception {
        // The style is set before camera() opens the screen, so the screen picks it up when it is
        // created.
        CustomStyle style = CustomStyle.getDefault();
        // The setters take colour resource ids. The assertions below resolve them through the
        // screen's resources before comparing.
        style.setTitleBackgroundColor(android.R.color.holo_blue_dark);
        style.setTitleTextColor(android.R.color.holo_orange_light);
        style.setCameraCornerColor(android.R.color.holo_green_light);
        TESeal.getInstance().setCustomStyle(style);
        IdCardCameraActivity camera = camera();

        int blue = camera.getResources().getColor(android.R.color.holo_blue_dark);
        assertEquals(blue, ((ColorDrawable) camera.findViewById(R.id.top_relative).getBackground()).getColor());
        int orange = camera.getResources().getColor(android.R.color.holo_orange_light);
        assertEquals(orange, ((TextView) camera.findViewById(R.id.tvTitleText)).getCurrentTextColor());
        // Child 1 of surface_view is the mask over the preview, with the grey bands and the corner
        // marks.
        View mask = ((ViewGroup) camera.findViewById(R.id.surface_view)).getChildAt(1);
        List<Integer> colours = new ArrayList<>();
        // drawRect is overridden to record each paint colour without drawing anything. The bitmap
        // matches the 320x426 surface.
        mask.draw(new Canvas(Bitmap.createBitmap(320, 426, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        // four grey bands round the card frame, then two bars at each of its four corners
        int green = camera.getResources().getColor(android.R.color.holo_green_light);
        // 12 is the 4 bands plus 4 corners × 2 bars. Eight of them must be green, so the bands are
        // drawn in another colour.
        assertEquals(12, colours.size());
        assertEquals(8, Collections.frequency(colours, green));
    }
}
