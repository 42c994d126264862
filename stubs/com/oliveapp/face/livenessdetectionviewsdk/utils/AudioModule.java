/*
 * Stand-in for the YiTu liveness SDK's AudioModule (the SDK and its sounds are not served): plays the
 * raw sound resource of the given name in the host package with MediaPlayer, one at a time. A name
 * with no such resource plays nothing.
 */
package com.oliveapp.face.livenessdetectionviewsdk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioModule {
    private static final String TAG = AudioModule.class.getSimpleName();

    private MediaPlayer mPlayer;

    public void playAudio(Context context, String name) {
        release();
        if (context == null || name == null)
            return;
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            Log.i(TAG, "没有声音资源: " + name);
            return;
        }
        mPlayer = MediaPlayer.create(context, id);
        if (mPlayer != null)
            mPlayer.start();
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
