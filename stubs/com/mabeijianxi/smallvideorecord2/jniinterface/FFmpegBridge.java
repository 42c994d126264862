/*
 * Stand-in for the native FFmpeg bridge library of the small-video recorder, which nothing here encodes with.
 */
package com.mabeijianxi.smallvideorecord2.jniinterface;

public class FFmpegBridge {

    public static void initJXFFmpeg(boolean isDebug, String url) {
        // the native library's debug log switch and log folder; there is no native library to set them in
    }
}
