/*
 * Drives the liveness module's JavaScript methods on a page hosted by a fresh activity with no
 * licence present, checking each callback's error or result. The file helpers reuse the shared
 * checks in Uz.
 */
package com.sv.faceidlive;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Sdk;
import testutil.Uz;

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

    @Test
    public void netAuthIsRefused() {
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_netAuth, "{}");
        // The refusal arrives asynchronously, so the main looper runs until the callback is in the
        // list.
        Sdk.waitFor(() -> !answers.isEmpty());
        assertEquals("1 授权失败", Uz.error(answers));
    }

    @Test
    public void liveinfoWithoutLicenceFails() {
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_liveinfo, "{\"imgtype\":\"base64\"}");
        // answerScreen sets up LivenessActivity and relays its result to the host in the same
        // call, so the error can be read without waiting.
        Activity screen = Uz.answerScreen(page, LivenessActivity.class);
        // Lacking a licence, the screen finishes itself during setup instead of detecting, and
        // never reports RESULT_OK.
        assertTrue(screen.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1 检测失败", Uz.error(answers));
    }

    @Test
    public void filetobase64() throws Exception {
        Uz.checkFileToBase64(page, module, module::jsmethod_filetobase64);
    }

    @Test
    public void base64tofile() throws Exception {
        Uz.checkBase64ToFile(page, module::jsmethod_base64tofile);
    }
}
