package testutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.talreno.esign.tsignlivenesssdk.SignApplication;
import cn.talreno.esign.tsignlivenesssdk.TESeal;
import cn.talreno.esign.tsignlivenesssdk.bean.TESealConfig;
import cn.talreno.esign.tsignlivenesssdk.callback.FaceAuthListener;
import cn.talreno.esign.tsignlivenesssdk.callback.InitListener;
import cn.talreno.network.NetApplication;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.view_controller.LivenessDetectionMainFragment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: a fresh SDK state, a stand-in server, and waiting on the main looper. */
public final class Sdk {

    public static final String PROJECT_ID = "1111563517";
    public static final String PROJECT_SECRET = "95439b0863c241c63a861b87d1e647b7";

    private Sdk() {
    }

    /** Drops the SDK's singletons, which outlive a test in Robolectric's class loader. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{TESeal.class, SignApplication.class, NetApplication.class, CollectInfoInstance.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // 活体页的Fragment数在被回收前累计，满10个即断言失败
        Field fragments = LivenessDetectionMainFragment.class.getDeclaredField("classObjectCount");
        fragments.setAccessible(true);
        ((AtomicInteger) fragments.get(null)).set(0);
    }

    /** Runs the main looper, its clock moving on, until cond holds (at most 30 s). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the app started last, checked to be a type, created and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The alert dialog showing message, once it shows. */
    public static AlertDialog dialog(String message) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A FaceAuthListener keeping its last answer until take() hands it out. */
    public static class Answer implements FaceAuthListener {
        private String last;

        @Override
        public void onSuccess(JSONObject root) {
            last = "success " + root;
        }

        @Override
        public void onCancel(JSONObject root) {
            last = "cancel " + root;
        }

        @Override
        public void onError(JSONObject root) {
            last = "error " + root;
        }

        /** Waits for the answer, checks that it is of kind (success, cancel or error) and hands it out. */
        public JSONObject take(String kind) throws Exception {
            waitFor(() -> last != null);
            assertTrue(last, last.startsWith(kind + " "));
            JSONObject root = new JSONObject(last.substring(kind.length() + 1));
            last = null;
            return root;
        }
    }

    /** Resets the SDK, starts a stand-in server and initialises TESeal against it. */
    public static StandInServer initSdk() throws Exception {
        return initSdk(false);
    }

    /** As initSdk(), the face auth asking for the card's back too when needIdCardBack. */
    public static StandInServer initSdk(boolean needIdCardBack) throws Exception {
        reset();
        StandInServer server = StandInServer.start(PROJECT_ID, PROJECT_SECRET);
        final JSONObject[] answer = new JSONObject[1];
        TESeal.getInstance().init(new TESealConfig.Builder(RuntimeEnvironment.getApplication())
                .setProject_id(PROJECT_ID).setProject_secret(PROJECT_SECRET).setNeedIdCardBack(needIdCardBack).build(), new InitListener() {
            @Override
            public void onSuccess(JSONObject o) {
                answer[0] = o;
            }

            @Override
            public void onFailure(JSONObject o) {
                answer[0] = o;
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].toString(), answer[0].optInt("errCode", -1) == 0);
        return server;
    }
}
