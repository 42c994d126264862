package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.junyufr.szt.util.InvokeSoLib;

/**
 * The body-check flow: starts InvokeSoLib's body check, hands it the preview frames and passes
 * what it reports to the handler as message what (0 hint, 1 action, 3 action state, 5 actions
 * done, 6 countdown tick, 8 action progress, 9 finish) with an Integer obj.
 */
public class BodyCheckFlowInstance implements InvokeSoLib.Listener {
    /** Prompt of each sound: an action's sound is its index plus one (8: shaking the head). */
    private static final String[] SOUNDS = {null, null, "oliveapp_step_hint_headleft", "oliveapp_step_hint_headright",
            "oliveapp_step_hint_headup", null, "oliveapp_step_hint_mouthopen", "oliveapp_step_hint_eyeclose",
            "oliveapp_step_hint_headshake"};

    private static BodyCheckFlowInstance instance;
    private Handler mHandler;
    private boolean mInit;

    public static BodyCheckFlowInstance getInstance() {
        return instance;
    }

    public static synchronized BodyCheckFlowInstance getInstance(Context context) {
        if (instance == null) {
            instance = new BodyCheckFlowInstance();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void Init() {
        mInit = InvokeSoLib.getInstance() != null;
        if (mInit) {
            InvokeSoLib.getInstance().startBodyCheck(this);
        }
    }

    public boolean IsInit() {
        return mInit;
    }

    /** Stops taking frames; what the library took (best frames, data package) stays until its Init. */
    public void Release() {
        mInit = false;
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().stopBodyCheck();
        }
    }

    /** Plays sound iSound's prompt. */
    public void PlaySoundChanged(int iSound, int iLoop) {
        if (iSound >= 0 && iSound < SOUNDS.length && SOUNDS[iSound] != null && PlaySoundInstance.getInstance() != null) {
            PlaySoundInstance.getInstance().play(SOUNDS[iSound]);
        }
    }

    void addFrame(byte[] nv21, int width, int height) {
        if (mInit) {
            InvokeSoLib.getInstance().addFrame(nv21, width, height, SystemClock.uptimeMillis());
        }
    }

    @Override
    public void onReport(int what, int value) {
        if (mHandler != null) {
            mHandler.obtainMessage(what, value).sendToTarget();
        }
    }
}
