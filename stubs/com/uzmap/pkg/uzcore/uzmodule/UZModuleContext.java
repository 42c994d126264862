/*
 * Stand-in for the APICloud engine (the host program of the modules): one call of a jsmethod_* from a
 * page, with its JSON parameters and the page's callback. A callback sent with deleteCallback true is
 * the call's last one: later ones are dropped.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {

    /** The page's callback function: ret, and err when the call failed (else null). */
    public interface Callback {
        void onCallback(JSONObject ret, JSONObject err);
    }

    private final JSONObject params;
    private final UZWebView webView;
    private Callback callback;

    public UZModuleContext(UZWebView webView, JSONObject params, Callback callback) {
        this.webView = webView;
        this.params = params == null ? new JSONObject() : params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String fallback) {
        return params.optString(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public Context getContext() {
        return webView.getContext();
    }

    public void success(JSONObject ret, boolean deleteCallback) {
        send(ret, null, deleteCallback);
    }

    public void error(JSONObject ret, JSONObject err, boolean deleteCallback) {
        send(ret, err, deleteCallback);
    }

    private void send(JSONObject ret, JSONObject err, boolean deleteCallback) {
        Callback c = callback;
        if (deleteCallback) {
            callback = null;
        }
        if (c != null) {
            c.onCallback(ret, err);
        }
    }
}
