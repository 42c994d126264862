/*
 * Exercises the YiTu demo screens end to end under Robolectric: launch, username entry, photo
 * capture, upload result, liveness detection and the comparison result. PreviewCamera and
 * Faces.Detector shadows supply the camera and face detection, and Faces builds the frames.
 * StandInServer answers the SaaS calls with the project id and secret and counts calls per path.
 * Each screen is opened through open, which keeps its controller so tearDown can close them all.
 * next pulls the intent a screen started, and takePhoto, register, live and verify chain those
 * screens into one flow.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.SampleResultActivity;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.SampleStartActivity;
import cn.talreno.tsignlivenesssdkbase.yi_tu.register.SampleImageCaptureActivity;
import cn.talreno.tsignlivenesssdkbase.yi_tu.register.SampleRegisterActivity;
import cn.talreno.tsignlivenesssdkbase.yi_tu.register.SampleRegisterResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import testutil.Faces;
import testutil.PreviewCamera;
import testutil.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The YiTu demo screens, with the stand-in SaaS server and faces fed to the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PreviewCamera.class, Faces.Detector.class})
public class YiTuDemoTest {

    // Request paths whose call counts the server reports, used to show that a failure stops before
    // the upload or verify request is sent.
    private static final String UPLOAD = "/face/v1/application/identity_verification/user/upload_database_image";
    private static final String VERIFY = "/face/v1/application/identity_verification/user/verify_package";

    private StandInServer server;
    private Application app;
    // Controllers of every screen opened through open, closed in tearDown so no activity stays
    // alive into the next test.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before each test with the project id and secret from Sdk, and stopped in
        // tearDown.
        server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        app = RuntimeEnvironment.getApplication();
        // Camera permission is granted by default; initialisationFailureShowsFailHint denies it to
        // force a failed start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PreviewCamera.addCameras();
    }

    @After
    public void tearDown() {
        // Each kept screen is paused, stopped and destroyed in that lifecycle order.
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        server.stop();
        // Clears the SaaS override that registrationFailuresAreShown sets, so it cannot leak into
        // later tests.
        System.clearProperty("yitu.saas");
    }

    @Test
    public void launchOpensRegistrationOrLivenessOnly() {
        SampleLaunchActivity launch = open(SampleLaunchActivity.class, new Intent());
        launch.findViewById(R.id.startButton).performClick();
        // next takes the started intent off the queue, so the second click's intent is read on its
        // own.
        assertEquals(SampleRegisterActivity.class.getName(), next(launch).getComponent().getClassName());
        launch.findViewById(R.id.livenessButton).performClick();
        Intent liveness = next(launch);
        assertEquals(SampleStartActivity.class.getName(), liveness.getComponent().getClassName());
        // Liveness-only mode is carried by the fixed username LIVENESS_ONLY, which the result
        // screen later reports as not registered.
        assertEquals("LIVENESS_ONLY", liveness.getStringExtra("username"));
    }

    @Test
    public void usernameIsChecked() {
        SampleRegisterActivity register = open(SampleRegisterActivity.class, new Intent());
        EditText name = (EditText) register.findViewById(R.id.usernameEditText);
        // 81 characters trip the too-long check.
        char[] tooLong = new char[81];
        Arrays.fill(tooLong, 'a');
        // Each bad name is paired by index with the toast it must raise: empty, too long, and one
        // containing a hyphen.
        String[] names = {"", new String(tooLong), "ab-c"};
        int[] toasts = {R.string.oliveapp_error_empty_username, R.string.oliveapp_error_too_long_username,
                R.string.oliveapp_error_invalid_username};
        for (int i = 0; i < names.length; i++) {
            name.setText(names[i]);
            register.findViewById(R.id.nextStepButton).performClick();
            assertEquals(register.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // The image-type chooser stays hidden while the name is rejected; it appears only for
            // the accepted name below, which contains an underscore.
            assertEquals(View.INVISIBLE, register.findViewById(R.id.chooseImageTypeLayout).getVisibility());
        }
        name.setText("alice_01");
        register.findViewById(R.id.nextStepButton).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.chooseImageTypeLayout).getVisibility());
        // Choosing the ID card option opens the capture screen with the username and capture_mode
        // 1.
        register.findViewById(R.id.IDcard).performClick();
        Intent capture = next(register);
        assertEquals(SampleImageCaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("alice_01", capture.getStringExtra("username"));
        assertEquals(1, capture.getIntExtra("capture_mode", -1));
    }

    @Test
    public void photoIsTakenAndRegistered() {
        // Mode 1 opens camera 1; the face has luminance 200 on a ground of 60.
        Intent result = takePhoto("alice", 1, 200);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("alice", result.getStringExtra("username"));
        assertEquals(1, result.getIntExtra("capture_mode", -1));
        Bitmap photo = BitmapFactory.decodeByteArray(result.getByteArrayExtra("image_content"), 0,
                result.getByteArrayExtra("image_content").length);
        // The decoded photo is 640 pixels wide. The face rectangle, passed as a flattened string,
        // must contain the centre point 320,240 and be narrower than the photo.
        assertEquals(640, photo.getWidth());
        assertTrue(result.getBooleanExtra("face_exists", false));
        Rect face = Rect.unflattenFromString(result.getStringExtra("face_rect"));
        assertTrue(face.toString(), face.contains(320, 240) && face.width() < 640);

        Activity screen = register(result, "恭喜您上传成功");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.doLivenessButton).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.retakeButton).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.captureImageImageView)).getDrawable()).getBitmap();
        // The pixel at the face's left edge, at mid height, is not black in the photo but black in
        // the shown bitmap, so the result screen marks the face on the image it displays.
        assertTrue(photo.getPixel(face.left, face.centerY()) != Color.BLACK);
        assertEquals(Color.BLACK, shown.getPixel(face.left, face.centerY()));
    }

    @Test
    public void registrationFailuresAreShown() {
        // An ID photo (mode 0, back camera) with no face is not uploaded.
        Intent blank = takePhoto("bob", 0, 60);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(blank.getBooleanExtra("face_exists", true));
        // With no face found, the upload path is never called, as the server's call count shows.
        register(blank, "证件照中没有人脸, 请重新拍摄");
        assertEquals(0, server.calls(UPLOAD));

        // Points the yitu.saas property at a server the upload cannot reach, so a photo with a
        // face now ends in the upload-failure text.
        System.setProperty("yitu.saas", "http://127.0.0.1:9");
        register(takePhoto("bob", 1, 200), "抱歉，上传失败");
    }

    @Test
    public void livenessResultShowsScoreOrExplanation() {
        Activity registered = register(takePhoto("alice", 1, 200), "恭喜您上传成功");
        registered.findViewById(R.id.doLivenessButton).performClick();
        Intent liveness = next(registered);
        assertEquals("alice", liveness.getStringExtra("username"));

        Activity result = verify(live(liveness));
        String text = ((TextView) result.findViewById(R.id.oliveappResultTextView)).getText().toString();
        // The result text must show a comparison score from 80 to 100, together with the correct
        // symbol.
        assertTrue(text, text.matches("比对分数: (8\\d|9\\d|100)"));
        assertEquals(R.drawable.oliveapp_correct_symbol, symbol(result));
        assertNotNull(((ImageView) result.findViewById(R.id.oliveappLivenessImageView)).getDrawable());

        // LIVENESS_ONLY has no registered photo, so verification answers user-not-registered with
        // the warning symbol.
        result = verify(live(new Intent(app, SampleStartActivity.class).putExtra("username", "LIVENESS_ONLY")));
        assertEquals("用户未注册", ((TextView) result.findViewById(R.id.oliveappResultTextView)).getText().toString());
        assertEquals(R.drawable.oliveapp_warning_symbol, symbol(result));
    }

    @Test
    public void initialisationFailureShowsFailHint() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity start = open(SampleStartActivity.class,
                new Intent(app, SampleStartActivity.class).putExtra("username", "alice"));
        // The failed start is reported asynchronously, so the test polls until the start screen
        // has launched the result screen.
        Sdk.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent intent = next(start);
        assertFalse(intent.getBooleanExtra("is_success", true));
        assertTrue(start.isFinishing());
        Activity result = open(SampleResultActivity.class, intent);
        assertEquals(result.getString(R.string.oliveapp_liveness_detection_fail_hint),
                ((TextView) result.findViewById(R.id.oliveappResultTextView)).getText().toString());
        // The failed start never reaches the verify request.
        assertEquals(0, server.calls(VERIFY));
    }

    /** Liveness screens opened and closed one after another, more than ten in all, each open. */
    @Test
    public void manyLivenessScreensInTurnOpen() {
        Intent intent = new Intent(app, SampleStartActivity.class).putExtra("username", "alice");
        for (int i = 0; i < 12; i++) {
            // Each screen is built and torn down at once and is not added to screens, so tearDown
            // does not touch it again.
            Robolectric.buildActivity(SampleStartActivity.class, intent).setup().pause().stop().destroy();
            // Robolectric keeps each shown toast, and with it the closed screen
            ShadowToast.reset();
        }
    }

    /**
     * The front camera shows the face; a picture held still times out, and the restarted detection
     * takes the frames so that a moving face then passes.
     */
    @Test
    public void stillPictureTimesOutThenDetectionRestarts() {
        Activity start = open(SampleStartActivity.class,
                new Intent(app, SampleStartActivity.class).putExtra("username", "alice"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        TextView hint = (TextView) start.findViewById(R.id.oliveapp_step_hint_text);
        // One fixed frame with a face of luminance 200 on a ground of 60; feeding it repeatedly
        // means the face never moves.
        byte[] still = Faces.frame(60, 200, 0);
        // The still frame is fed until the head-up prompt shows, then until the focus prompt
        // returns, which shows the timeout sending detection back to its start.
        Sdk.waitFor(() -> {
            PreviewCamera.frame(still);
            return hint.getText().toString().equals(start.getString(R.string.oliveapp_step_hint_headup));
        });
        Sdk.waitFor(() -> {
            PreviewCamera.frame(still);
            return hint.getText().toString().equals(start.getString(R.string.oliveapp_step_hint_focus));
        });
        // The timeout opened no result screen, so the same screen still finishes with a success
        // once a moving face is shown.
        assertNull(shadowOf(start).peekNextStartedActivity());
        Intent result = live(start);
        assertTrue(result.getBooleanExtra("is_success", false));
    }

    // setup drives the activity to resumed and visible; its controller is kept for tearDown.
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private Intent next(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so repeated calls
        // return later launches in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The capture screen's photo of a face of luminance face on ground 60, as the intent it opens the result screen with. */
    private Intent takePhoto(String username, int mode, int face) {
        SampleImageCaptureActivity capture = open(SampleImageCaptureActivity.class,
                new Intent(app, SampleImageCaptureActivity.class).putExtra("username", username)
                        .putExtra("capture_mode", mode));
        capture.findViewById(R.id.captureButton).performClick();
        // The capture button is clicked first, so the frame delivered next answers the pending
        // capture.
        PreviewCamera.frame(Faces.frame(60, face, 0));
        Intent result = next(capture);
        assertEquals(SampleRegisterResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    // Opens the register result screen with the capture intent and returns it once its caption
    // reads the expected answer.
    private Activity register(Intent result, String answer) {
        Activity screen = open(SampleRegisterResultActivity.class, result);
        TextView text = (TextView) screen.findViewById(R.id.captureImageTextView);
        // The upload answer arrives asynchronously, so the caption is polled until it equals the
        // expected text.
        Sdk.waitFor(() -> answer.equals(text.getText().toString()));
        return screen;
    }

    // Opens a liveness screen from the intent, then runs the moving-face flow on it.
    private Intent live(Intent intent) {
        return live(open(SampleStartActivity.class, intent));
    }

    /** Shows a face moving left and right until the liveness screen opens the result screen. */
    private Intent live(Activity start) {
        // The face is shown until the liveness screen starts the result screen; next then fails
        // the test if nothing was started.
        Faces.showMovingFace(start);
        Intent result = next(start);
        assertEquals(SampleResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    private Activity verify(Intent intent) {
        // Only successful liveness intents are verified. The result screen sets its hint symbol
        // once the comparison comes back, and the wait polls for that.
        assertTrue(intent.getBooleanExtra("is_success", false));
        Activity result = open(SampleResultActivity.class, intent);
        Sdk.waitFor(() -> ((ImageView) result.findViewById(R.id.oliveappHintSymbolImageView)).getDrawable() != null);
        return result;
    }

    private int symbol(Activity result) {
        // Returns the drawable resource id the symbol was created from, so tests can compare it
        // with R.drawable constants.
        return shadowOf(((ImageView) result.findViewById(R.id.oliveappHintSymbolImageView)).getDrawable())
                .getCreatedFromResId();
    }
}
