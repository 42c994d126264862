package com.sv.faceidlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testutil.Sdk;
import testutil.Uz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UZSVFaceIDLiveModuleTest {

    private UZWebView page;
    private UZSVFaceIDLiveModule module;

    @Before
    public void setUp() {
        page = Uz.page();
        module = new UZSVFaceIDLiveModule(page);
    }

    /** The one error callback's code, msg. */
    private static String error(List<JSONObject[]> answers) {
        assertEquals(1, answers.size());
        JSONObject err = answers.get(0)[1];
        return err.optInt("code") + " " + err.optString("msg");
    }

    @Test
    public void netAuthIsRefused() {
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_netAuth, "{}");
        Sdk.waitFor(() -> !answers.isEmpty());
        assertEquals("1 授权失败", error(answers));
    }

    @Test
    public void liveinfoWithoutLicenceFails() {
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_liveinfo, "{\"imgtype\":\"base64\"}");
        UZAppActivity host = (UZAppActivity) page.getContext();
        ShadowActivity.IntentForResult live = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LivenessActivity.class.getName(), live.intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(LivenessActivity.class, live.intent).setup().get();
        assertTrue(screen.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(host).receiveResult(live.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("1 检测失败", error(answers));
    }

    @Test
    public void filetobase64() throws Exception {
        File file = new File(module.makeRealPath("fs://card.txt"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "身份证".getBytes(StandardCharsets.UTF_8));
        JSONObject ret = Uz.call(page, module::jsmethod_filetobase64, "{\"path\":\"fs://card.txt\"}").get(0)[0];
        assertEquals(0, ret.getInt("code"));
        assertEquals("身份证", new String(Base64.decode(ret.getString("base64"), Base64.DEFAULT), StandardCharsets.UTF_8));

        assertEquals("1 文件路径为空", error(Uz.call(page, module::jsmethod_filetobase64, "{}")));
        assertEquals("2 文件不存在", error(Uz.call(page, module::jsmethod_filetobase64, "{\"path\":\"fs://none.txt\"}")));
    }

    @Test
    public void base64tofile() throws Exception {
        byte[] bytes = {1, 2, 3, (byte) 0xff};
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        JSONObject ret = Uz.call(page, module::jsmethod_base64tofile, "{\"filename\":\"card.png\",\"base64\":\"" + base64 + "\"}").get(0)[0];
        assertEquals(0, ret.getInt("code"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "card.png").getPath(), ret.getString("path"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(ret.getString("path")).toPath()));

        assertEquals("2 base64不能为空", error(Uz.call(page, module::jsmethod_base64tofile, "{\"filename\":\"a.png\"}")));
        assertEquals("1 文件路径无效", error(Uz.call(page, module::jsmethod_base64tofile, "{\"filename\":\"../x\",\"base64\":\"AQI=\"}")));
    }
}
