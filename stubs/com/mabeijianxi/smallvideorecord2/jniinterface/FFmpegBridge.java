/*
 * Stand-in for the native FFmpeg bridge library of the small-video recorder: it keeps the settings it is
 * initialised with and encodes nothing.
 */
package com.mabeijianxi.smallvideorecord2.jniinterface;

public class FFmpegBridge {

    private static boolean debug;
    private static String logUrl;

    public static void initJXFFmpeg(boolean isDebug, String url) {
        debug = isDebug;
        logUrl = url;
    }
}
