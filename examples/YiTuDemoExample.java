/*
 * A single Robolectric test walks the demo screens from SampleLaunchActivity against
 * StandInServer: it registers a user, captures a face frame, runs liveness for that user, then
 * runs liveness alone from the launch screen. open() builds the activity the previous screen
 * started and prints its extras, with byte arrays shown as lengths; text() reads a TextView's
 * text; verify() plays a moving face and waits on the result screen. Each step relies on the step
 * before it having started the next activity.
 */
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.yi_tu.SampleLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testutil.Faces;
import testutil.PreviewCamera;
import testutil.Sdk;

import static org.robolectric.Shadows.shadowOf;

/**
 * The YiTu demo from SampleLaunchActivity against the stand-in SaaS server (system property
 * yitu.saas): registers a user with a photo from the front camera, runs liveness on that user's moving
 * face, then liveness only; prints each screen and what it shows. Faces are NV21 frames handed to the
 * camera's preview callback (testutil.PreviewCamera, testutil.Faces). Run:
 * mvn -q -DbuildDir=/tmp/build-example test -Dtest=YiTuDemoExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PreviewCamera.class, Faces.Detector.class})
public class YiTuDemoExample {

    private Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup() runs the new activity through create, start and resume before its extras are
        // printed.
        Activity next = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        StringBuilder extras = new StringBuilder();
        if (intent.getExtras() != null)
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                extras.append(' ').append(key).append('=')
                        .append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
            }
        System.out.println("-> " + next.getClass().getSimpleName() + extras);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapping in an unchecked exception keeps open() free of a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void verify(Activity liveness) {
        System.out.println("   " + Faces.showMovingFace(liveness) + " frames shown");
        Activity result = open(liveness);
        // The wait ends only once the result text shows anything other than the pass hint string.
        Sdk.waitFor(() -> !text(result, R.id.oliveappResultTextView).equals(
                result.getString(R.string.oliveapp_liveness_detection_pass_hint)));
        System.out.println("   result: " + text(result, R.id.oliveappResultTextView));
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        // Only the camera permission is granted for this flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PreviewCamera.addCameras();

        Activity launch = Robolectric.setupActivity(SampleLaunchActivity.class);
        System.out.println("-> SampleLaunchActivity; tap 注册用户");
        launch.findViewById(R.id.startButton).performClick();
        Activity register = open(launch);
        ((EditText) register.findViewById(R.id.usernameEditText)).setText("a!");
        register.findViewById(R.id.nextStepButton).performClick();
        System.out.println("   username a!: " + ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.usernameEditText)).setText("alice");
        register.findViewById(R.id.nextStepButton).performClick();
        register.findViewById(R.id.IDcard).performClick();
        Activity capture = open(register);
        capture.findViewById(R.id.captureButton).performClick();
        // The frame is fed after the capture button is pressed, so the capture screen takes it.
        PreviewCamera.frame(Faces.frame(60, 200, 0));
        Activity registered = open(capture);
        // The upload result arrives later, so the test waits until the text is not empty.
        Sdk.waitFor(() -> !text(registered, R.id.captureImageTextView).isEmpty());
        System.out.println("   upload: " + text(registered, R.id.captureImageTextView));
        registered.findViewById(R.id.doLivenessButton).performClick();
        verify(open(registered));

        System.out.println("-> back to SampleLaunchActivity; tap 仅活体检测");
        // launch is still the same activity object, so its liveness button starts the second run
        // from it.
        launch.findViewById(R.id.livenessButton).performClick();
        verify(open(launch));
        server.stop();
    }
}
