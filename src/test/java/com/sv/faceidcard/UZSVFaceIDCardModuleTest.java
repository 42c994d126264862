/*
 * Drives the ID-card module's JavaScript methods on a page hosted by a fresh activity with no
 * licence present, and checks the error or result each one hands back through its callback. The
 * file helpers reuse the shared checks in Uz.
 */
package com.sv.faceidcard;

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
public class UZSVFaceIDCardModuleTest {

    private UZWebView page;
    private UZSVFaceIDCardModule module;

    @Before
    public void setUp() {
        page = Uz.page();
        module = new UZSVFaceIDCardModule(page);
    }

    @Test
    public void netAuthIsRefused() {
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_netAuth, "{}");
        // netAuth answers later on the main looper, so the list is still empty after the call and
        // the looper must run until its single callback lands.
        Sdk.waitFor(() -> !answers.isEmpty());
        assertEquals("1 授权失败", Uz.error(answers));
    }

    @Test
    public void cardinfoWithoutLicenceFails() {
        List<JSONObject[]> answers = Uz.call(page, module::jsmethod_cardinfo, "{\"side\":1,\"orientation\":0}");
        Activity screen = Uz.answerScreen(page, IDCardScanActivity.class);
        // Side 1 reaches the scan screen unchanged, and orientation 0 arrives as isvertical true.
        assertEquals(1, screen.getIntent().getIntExtra("side", 0));
        assertTrue(screen.getIntent().getBooleanExtra("isvertical", false));
        // Without a licence the screen finishes during setup with a non-OK result, and relaying
        // that result to the host is what yields code 1.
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
