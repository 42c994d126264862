/*
 * Two Robolectric tests run the SDK's face auth through HostActivity, which initialises TESeal in
 * onCreate and, only after init succeeds, calls faceAuth with a PermissionGrant (scan path) or
 * without one (camera path, chosen by the "cameraPath" extra). Each test first calls start() for
 * StandInServer and cameras, then steps through the screens the SDK opens: open() builds the
 * activity last started on the application, PreviewCamera and CardCamera supply frames or a
 * picture, tap() spaces clicks a second apart, and showFace() ends both paths with a moving face
 * and the confirming dialog. Every answer is printed.
 */
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.talreno.esign.tsignlivenesssdk.R;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.TESealConfig;
import cn.talreno.esign.tsignlivenesssdk.callback.FaceAuthListener;
import cn.talreno.esign.tsignlivenesssdk.callback.IdCardCompareListener;
import cn.talreno.esign.tsignlivenesssdk.callback.InitListener;
import cn.talreno.esign.tsignlivenesssdk.util.PermissionUtils;
import cn.talreno.esign.tsignlivenesssdk.view.Activity.IdCardAutoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import testutil.CardCamera;
import testutil.PreviewCamera;
import testutil.Sdk;

import static org.robolectric.Shadows.shadowOf;

/**
 * A host of the SDK's face auth against the stand-in server: it initialises TESeal, asks for face
 * auth and prints each answer.
 * Scan path (TESeal.faceAuth with a PermissionGrant; the host forwards its permission result to
 * PermissionUtils): the camera's preview sees the card's front, then its back (a JPEG followed by the
 * recogniser's "[IDCARD]" block of key=value fields), then a face.
 * Camera path (TESeal.faceAuth without one): the user starts on the first step, photographs the card
 * (the camera's JPEG carries the same block), presses next, then shows a face.
 * A face is NV21 frames of light and dark rows, swapped between frames to act. Run:
 * mvn -q -DbuildDir=/tmp/build-example test -Dtest='FaceAuthExample#scanPath'   (or #cameraPath)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardCamera.class)
public class FaceAuthExample {

    /**
     * The host activity both tests build; it carries the init, the faceAuth call and the
     * permission forwarding.
     */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without the extra this is false, so the scan path is the default.
            final boolean cameraPath = getIntent().getBooleanExtra("cameraPath", false);
            TESealConfig config = new TESealConfig.Builder(this).setProject_id(Sdk.PROJECT_ID)
                    .setProject_secret(Sdk.PROJECT_SECRET).setNeedIdCardBack(!cameraPath).build();
            // faceAuth runs only from onSuccess; on failure the flow just prints and stops.
            TESeal.getInstance().init(config, new InitListener() {
                @Override
                public void onSuccess(JSONObject root) {
                    System.out.println("init onSuccess " + root);
                    faceAuth(cameraPath);
                }

                @Override
                public void onFailure(JSONObject root) {
                    System.out.println("init onFailure " + root);
                }
            });
        }

        private void faceAuth(boolean cameraPath) {
            // Accepts any id number and name pair by always returning true.
            IdCardCompareListener compare = (idCard, name) -> {
                System.out.println("compare " + idCard + " " + name);
                return true;
            };
            FaceAuthListener listener = new FaceAuthListener() {
                @Override
                public void onSuccess(JSONObject root) {
                    System.out.println("faceAuth onSuccess " + root);
                }

                @Override
                public void onCancel(JSONObject root) {
                    System.out.println("faceAuth onCancel " + root);
                }

                @Override
                public void onError(JSONObject root) {
                    System.out.println("faceAuth onError " + root);
                }
            };
            // The camera path calls faceAuth without a PermissionGrant and returns before the scan
            // path's call.
            if (cameraPath) {
                TESeal.getInstance().faceAuth(this, compare, listener);
                return;
            }
            // Once PermissionUtils reports every permission granted, this grant starts
            // IdCardAutoActivity itself.
            TESeal.getInstance().faceAuth(this, compare, listener, requestCode -> {
                System.out.println("onPermissionGranted " + requestCode);
                startActivity(new Intent(this, IdCardAutoActivity.class));
            });
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Without this forwarding PermissionUtils never sees the result and the
            // PermissionGrant above never runs.
            PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open() throws Exception {
        // Reads from the application's shadow rather than one activity's; peek leaves the intent
        // for the next line to take.
        Sdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("-> " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** A tap a while after the last one (the SDK ignores taps within a second). */
    private static void tap(View view) throws Exception {
        // Real time passes, one second before each click.
        Thread.sleep(1000);
        view.performClick();
    }

    private static void confirmDialog() {
        Sdk.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing();
        });
        // Prints the dialog's message before pressing its positive button.
        System.out.println("   dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StandInServer start() throws Exception {
        // Sdk.reset() comes before the server starts and cameras are added, so each test begins
        // from the same state.
        Sdk.reset();
        StandInServer server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        PreviewCamera.addCameras();
        return server;
    }

    /**
     * The same card front image is used by both paths.
     */
    private static byte[] cardFront() throws Exception {
        return CardCamera.front("张三", "11010519491231002X");
    }

    /** From the liveness screen: a face that moves three times, then the compare screen's answer. */
    private static void showFace() throws Exception {
        open();
        System.out.println("   the camera sees a face that moves three times");
        PreviewCamera.movingFace();
        open();
        confirmDialog();
    }

    @Test
    public void scanPath() throws Exception {
        StandInServer server = start();
        Activity host = Robolectric.setupActivity(HostActivity.class);
        // Waits until the SDK has asked the host for permissions, then reads which ones it asked
        // for.
        Sdk.waitFor(() -> shadowOf(host).getLastRequestedPermission() != null);
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        System.out.println("permissions asked: " + String.join(", ", asked));
        // Granting in the shadow first makes later permission checks by the SDK pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Removes the next activity recorded as started on the host before the permission result
        // is delivered.
        shadowOf(host).getNextStartedActivity();
        // Request code 100 equals PermissionUtils.CODE_MULTI_PERMISSION, and every result is
        // GRANTED, so the PermissionGrant runs and starts IdCardAutoActivity.
        host.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        open();
        System.out.println("   the camera sees the card's front");
        PreviewCamera.frame(cardFront());
        // A dialog follows the front scan and must be confirmed before the back is shown.
        confirmDialog();
        System.out.println("   the camera sees the card's back");
        // Only a validity field is in the back's block.
        PreviewCamera.frame(CardCamera.card("validity=2010.01.01-2030.01.01"));
        // btn_start on the next screen starts the liveness step.
        tap(open().findViewById(R.id.btn_start));
        showFace();
        server.stop();
    }

    @Test
    public void cameraPath() throws Exception {
        StandInServer server = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The extra selects the camera path in HostActivity.
        Robolectric.buildActivity(HostActivity.class, new Intent().putExtra("cameraPath", true)).setup();
        tap(open().findViewById(R.id.btn_start));
        Activity camera = open();
        // The preview SurfaceView is the first child of the surface_view container.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.surface_view)).getChildAt(0);
        // The surface callbacks run only when the fake holder emits them; this one reports a
        // 320x426 RGBA_8888 surface.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 426);
        System.out.println("   the camera photographs the card's front");
        // The picture is set before the shutter is pressed so the camera returns this image.
        CardCamera.picture = cardFront();
        // Real time passes, one second, before the shutter is touched.
        Thread.sleep(1000);
        View shutter = camera.findViewById(R.id.btnTakePhoto);
        // The shutter gets a down and an up touch event at (10, 10) rather than a click.
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the main looper handle the picture taken by the shutter before next is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(camera.findViewById(R.id.btn_next));
        tap(open().findViewById(R.id.btn_start));
        showFace();
        server.stop();
    }
}
