package com.dorrobex.record;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * 录屏状态：服务是否启动、是否在录制、视频目录、录屏授权
 */
public class ScreenRecordSingleton {
    private static final ScreenRecordSingleton instance = new ScreenRecordSingleton();

    private boolean startServer;
    private boolean startRecord;
    private String videoPath;
    private int resultCode;
    private Intent resultIntent;
    private MediaProjectionManager mpmngr;

    public static ScreenRecordSingleton getInstance() {
        return instance;
    }

    public boolean isStartServer() {
        return startServer;
    }

    public void setStartServer(boolean startServer) {
        this.startServer = startServer;
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    public void setStartRecord(boolean startRecord) {
        this.startRecord = startRecord;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    public MediaProjectionManager getMpmngr() {
        return mpmngr;
    }

    public void setMpmngr(MediaProjectionManager mpmngr) {
        this.mpmngr = mpmngr;
    }
}
