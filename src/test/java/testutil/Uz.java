/*
 * Hosts a module under test: page() wraps a fully set-up UZAppActivity, call() runs a jsmethod
 * with JSON params and collects its callbacks, and answerScreen() plays the screen that method
 * started and hands its result back. The check helpers drive a module's file methods through
 * success and each error code, and captureGrant() fakes the system's screen-capture permission.
 */
package testutil;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The APICloud modules' host in tests and examples: a page in a UZAppActivity, and calls with JSON. */
public final class Uz {

    private Uz() {
    }

    /** A page of a new UZAppActivity. */
    public static UZWebView page() {
        // The page's context is this activity, which answerScreen relies on when it casts it back
        // to UZAppActivity.
        return new UZWebView(Robolectric.buildActivity(UZAppActivity.class).setup().get());
    }

    /** Calls method with params; the list gets each callback as {ret, err}. */
    public static List<JSONObject[]> call(UZWebView page, Consumer<UZModuleContext> method, String params) {
        List<JSONObject[]> answers = new ArrayList<>();
        try {
            // Each callback is stored as {ret, err}, in order; the list is returned at once, so
            // callbacks that arrive later on the main looper fill it after this returns.
            method.accept(new UZModuleContext(page, new JSONObject(params), (ret, err) -> answers.add(new JSONObject[]{ret, err})));
        } catch (org.json.JSONException e) {
            // Malformed params are rethrown unchecked so that tests can pass method references
            // without declaring JSONException.
            throw new IllegalArgumentException(e);
        }
        return answers;
    }

    /** The one callback's err as "code msg". */
    public static String error(List<JSONObject[]> answers) {
        // Exactly one callback is required, so a method that answered twice or not at all fails
        // here.
        assertEquals(1, answers.size());
        JSONObject err = answers.get(0)[1];
        // optInt gives 0 and optString gives an empty string when a key is missing, so a bare err
        // still reads as "0 ".
        return err.optInt("code") + " " + err.optString("msg");
    }

    /** Builds the screen that the page's host started for a result, and hands its result back to the host. */
    public static Activity answerScreen(UZWebView page, Class<? extends Activity> type) {
        UZAppActivity host = (UZAppActivity) page.getContext();
        // This consumes the intent the host passed to startActivityForResult; the class check
        // stops the wrong screen from being answered.
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), opened.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, opened.intent).setup().get();
        // setup() has already run the screen's create, start and resume, so any result it set is
        // in place before it is relayed to the host's onActivityResult.
        shadowOf(host).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /** A Face++ module's jsmethod_filetobase64: a file's bytes in base64, and its error codes. */
    public static void checkFileToBase64(UZWebView page, UZModule module, Consumer<UZModuleContext> method) throws Exception {
        File file = new File(module.makeRealPath("fs://card.txt"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "身份证".getBytes(StandardCharsets.UTF_8));
        JSONObject ret = call(page, method, "{\"path\":\"fs://card.txt\"}").get(0)[0];
        assertEquals(0, ret.getInt("code"));
        assertEquals("身份证", new String(Base64.decode(ret.getString("base64"), Base64.DEFAULT), StandardCharsets.UTF_8));

        assertEquals("1 文件路径为空", error(call(page, method, "{}")));
        assertEquals("2 文件不存在", error(call(page, method, "{\"path\":\"fs://none.txt\"}")));
        File own = new File(page.getContext().getFilesDir(), "own.txt");
        Files.write(own.toPath(), new byte[]{1});
        // An absolute path into the app's private files directory is refused with code 1, although
        // the file exists.
        assertEquals("1 文件路径无效", error(call(page, method, "{\"path\":\"" + own + "\"}")));
        new File(module.makeRealPath("fs://dir")).mkdirs();
        // A directory exists but cannot be read as a file, so it takes code 3 instead of 2.
        assertEquals("3 文件读取失败", error(call(page, method, "{\"path\":\"fs://dir\"}")));
        File shared = new File(Environment.getExternalStorageDirectory(), "card.txt");
        Files.write(shared.toPath(), new byte[]{1, 2});
        // Bytes 1 and 2 encode to AQI=, and the trailing newline shows the method encodes with
        // Base64.DEFAULT, which ends its output with a line break.
        assertEquals("AQI=\n", call(page, method, "{\"path\":\"" + shared + "\"}").get(0)[0].getString("base64"));
    }

    /** A Face++ module's jsmethod_base64tofile: the bytes in a file on external storage, and its error codes. */
    public static void checkBase64ToFile(UZWebView page, Consumer<UZModuleContext> method) throws Exception {
        byte[] bytes = {1, 2, 3, (byte) 0xff};
        // 0xff is included so the round trip covers a byte that is negative in Java.
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        JSONObject ret = call(page, method, "{\"filename\":\"card.png\",\"base64\":\"" + base64 + "\"}").get(0)[0];
        assertEquals(0, ret.getInt("code"));
        // The file goes directly into the external storage root under the given filename.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "card.png").getPath(), ret.getString("path"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(ret.getString("path")).toPath()));

        assertEquals("2 base64不能为空", error(call(page, method, "{\"filename\":\"a.png\"}")));
        // A filename that climbs out with ../ is refused with code 1.
        assertEquals("1 文件路径无效", error(call(page, method, "{\"filename\":\"../x\",\"base64\":\"AQI=\"}")));
        // A single base64 character cannot be decoded; with no filename given, the base64 error is
        // still the one reported.
        assertEquals("2 base64格式错误", error(call(page, method, "{\"base64\":\"A\"}")));
        new File(Environment.getExternalStorageDirectory(), "dir").mkdirs();
        // An existing directory of that name makes the write fail with code 3.
        assertEquals("3 文件写入失败", error(call(page, method, "{\"filename\":\"dir\",\"base64\":\"AQI=\"}")));
    }

    /** What the system's screen-capture dialog hands back when the user allows it: a projection grant. */
    public static Intent captureGrant() {
        Binder token = new Binder();
        // The proxy answers asBinder with the token, every boolean method with true, and every
        // other int method with 0; other calls get null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(Uz.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> {
                    Class<?> type = m.getReturnType();
                    if (m.getName().equals("asBinder")) {
                        return token;
                    } else if (type == boolean.class) {
                        return true;
                    } else if (type == int.class) {
                        // applyVirtualDisplayFlags hands back the flags it was given, so a virtual
                        // display keeps the flags its caller chose.
                        return m.getName().equals("applyVirtualDisplayFlags") ? args[0] : 0;
                    }
                    return null;
                });
        // Attaching the proxy as the token's local interface lets
        // IMediaProjection.Stub.asInterface on the token return the proxy directly, with no real
        // system service behind it.
        token.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        // MediaProjectionManager reads the grant's binder from this extra when a result intent is
        // turned into a projection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
