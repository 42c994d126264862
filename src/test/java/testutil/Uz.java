package testutil;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The APICloud modules' host in tests and examples: a page in a UZAppActivity, and calls with JSON. */
public final class Uz {

    private Uz() {
    }

    /** A page of a new UZAppActivity. */
    public static UZWebView page() {
        return new UZWebView(Robolectric.buildActivity(UZAppActivity.class).setup().get());
    }

    /** Calls method with params; the list gets each callback as {ret, err}. */
    public static List<JSONObject[]> call(UZWebView page, Consumer<UZModuleContext> method, String params) {
        List<JSONObject[]> answers = new ArrayList<>();
        try {
            method.accept(new UZModuleContext(page, new JSONObject(params), (ret, err) -> answers.add(new JSONObject[]{ret, err})));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return answers;
    }

    /** What the system's screen-capture dialog hands back when the user allows it: a projection grant. */
    public static Intent captureGrant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(Uz.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> {
                    Class<?> type = m.getReturnType();
                    if (m.getName().equals("asBinder")) {
                        return token;
                    } else if (type == boolean.class) {
                        return true;
                    } else if (type == int.class) {
                        return m.getName().equals("applyVirtualDisplayFlags") ? args[0] : 0;
                    }
                    return null;
                });
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
