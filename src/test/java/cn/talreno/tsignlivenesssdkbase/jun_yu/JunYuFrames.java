package cn.talreno.tsignlivenesssdkbase.jun_yu;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.jun_yu.activity.IJunYuLivenessListener;
import cn.talreno.tsignlivenesssdkbase.jun_yu.activity.JunYuAuthFragment;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.BodyCheckFlowInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.PictureSelfCheckInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.PlaySoundInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.SaveTestPhotoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.SharedPrefCfgInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.view.CameraView;

import com.junyufr.szt.util.InvokeSoLib;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Face frames for the JunYu liveness: 640x480 NV21 (the camera's preview size) with a dark
 * background and a bright oval face, and a host that holds JunYuAuthFragment.
 */
public final class JunYuFrames {
    public static final int W = 640, H = 480;

    private JunYuFrames() {
    }

    /** A face whose centre is at (cx, cy), as fractions of the frame. */
    public static byte[] face(float cx, float cy) {
        byte[] f = blank();
        float rx = 0.15f * H, ry = 0.2f * H;
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                float u = (x - cx * W) / rx, v = (y - cy * H) / ry;
                if (u * u + v * v <= 1)
                    f[y * W + x] = (byte) (190 + (x * 7 + y * 13) % 40);
            }
        return f;
    }

    /** A frame with nobody in it. */
    public static byte[] blank() {
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) 40);
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /** Drops the JunYu library's shared instances and what the native library took. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{CollectInfoInstance.class, PictureSelfCheckInstance.class, BodyCheckFlowInstance.class,
                PlaySoundInstance.class, SaveTestPhotoInstance.class, SharedPrefCfgInstance.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        InvokeSoLib.getInstance().Init();
    }

    /** After reset(), a started host of the given class whose preview surface has come up (the platform's part). */
    public static <T extends Host> T host(Class<T> type) throws Exception {
        reset();
        T host = Robolectric.buildActivity(type).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(host.camera())).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceCreated(holder);
        return host;
    }

    /** Hands a frame to the view's camera, as the device does while it previews; then runs the main looper. */
    public static void feed(CameraView view, byte[] frame) throws Exception {
        Field f = CameraView.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(view);
        if (camera != null && shadowOf(camera).isPreviewing())
            shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does what the hint text asks (each from the front, held for two frames), until the body check ends. */
    public static void doActions(Host host) throws Exception {
        TextView hint = host.findViewById(R.id.oliveapp_step_hint_text);
        for (int i = 0; i < 10 && host.successes == 0; i++) {
            feed(host.camera(), face(0.5f, 0.5f));
            feed(host.camera(), face(0.5f, 0.5f));
            String asked = hint.getText().toString();
            if (asked.equals(host.getString(R.string.operation_action_lefthead)))
                feed(host.camera(), face(0.3f, 0.5f));
            else if (asked.equals(host.getString(R.string.operation_action_righthead)))
                feed(host.camera(), face(0.7f, 0.5f));
            else if (asked.equals(host.getString(R.string.oliveapp_step_hint_headup)))
                feed(host.camera(), face(0.5f, 0.3f));
            else if (asked.equals(host.getString(R.string.operation_action_downhead)))
                feed(host.camera(), face(0.5f, 0.7f));
            else if (asked.equals(host.getString(R.string.operation_action_shakehead))) {
                feed(host.camera(), face(0.3f, 0.5f));
                feed(host.camera(), face(0.7f, 0.5f));
            }
        }
    }

    /** An activity holding JunYuAuthFragment that counts the listener's calls. */
    public static class Host extends Activity implements IJunYuLivenessListener {
        public int starts, successes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            getFragmentManager().beginTransaction().add(root.getId(), new JunYuAuthFragment()).commitNow();
        }

        public CameraView camera() {
            return findViewById(R.id.SurfaceView1);
        }

        @Override
        public void start() {
            starts++;
        }

        @Override
        public void success() {
            successes++;
        }
    }
}
