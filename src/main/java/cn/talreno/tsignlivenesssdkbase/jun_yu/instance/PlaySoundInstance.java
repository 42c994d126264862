/*
 * Keeps one AudioModule for playing prompts by name. The module is made on the first play and
 * dropped by pauseMediaPlay. Release also clears the singleton, so getInstance() returns null
 * until getInstance(context) runs again.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.content.Context;

import com.oliveapp.face.livenessdetectionviewsdk.utils.AudioModule;

/**
 * Plays the body check's prompts by name through AudioModule.
 */
public class PlaySoundInstance {
    private static PlaySoundInstance instance;
    private final Context mContext;
    private AudioModule mAudioModule;

    private PlaySoundInstance(Context context) {
        // The application context is kept so the singleton does not hold on to the activity it was
        // created from.
        mContext = context.getApplicationContext();
    }

    public static PlaySoundInstance getInstance() {
        return instance;
    }

    public static synchronized PlaySoundInstance getInstance(Context context) {
        if (instance == null) {
            instance = new PlaySoundInstance(context);
        }
        return instance;
    }

    public void play(String name) {
        if (mAudioModule == null) {
            mAudioModule = new AudioModule();
        }
        mAudioModule.playAudio(mContext, name);
    }

    /** Whether a prompt was started and not paused or released since. */
    public boolean IsMediaPlaying() {
        return mAudioModule != null;
    }

    public void pauseMediaPlay() {
        if (mAudioModule != null) {
            mAudioModule.release();
            // Cleared so that IsMediaPlaying turns false and the next play builds a new module.
            mAudioModule = null;
        }
    }

    public void Release() {
        pauseMediaPlay();
        instance = null;
    }
}
