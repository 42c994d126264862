/*
 * Stand-in for the APICloud engine (the host program of the modules): the base of a native module. The
 * engine makes a module for a page (UZWebView) of its UZAppActivity and calls its jsmethod_* methods.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        activity().addModule(this);
    }

    public UZAppActivity activity() {
        return (UZAppActivity) webView.getContext();
    }

    public Context context() {
        return webView.getContext();
    }

    public void runOnUiThread(Runnable action) {
        activity().runOnUiThread(action);
    }

    public void startActivity(Intent intent) {
        activity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity().startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a module that starts screens for a result overrides this; the base has nothing to do
    }

    /** Shows view over the page, in the activity's window. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
        ViewGroup content = (ViewGroup) activity().findViewById(android.R.id.content);
        content.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Whether the page is drawn under a translucent status bar. */
    public boolean inImmerseState() {
        return (activity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /** fs://a/b is the file a/b in the app's folder on external storage; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path == null || !path.startsWith("fs://")) {
            return path;
        }
        File fs = new File(context().getExternalFilesDir(null), "fs");
        return fs.getAbsolutePath() + "/" + path.substring("fs://".length());
    }

    protected void onClean() {
        // a module that shows views or runs timers overrides this; the base holds none
    }

    /** Called by the host when its window closes. */
    public final void clean() {
        onClean();
    }
}
