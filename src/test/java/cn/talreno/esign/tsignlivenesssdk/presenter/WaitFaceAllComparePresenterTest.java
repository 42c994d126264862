/*
 * This test runs a whole JunYu body check on a Host activity, which fills the shared
 * CollectInfoInstance, then checks how WaitFaceAllComparePresenter encodes it. The selfie comes
 * back as Base64 of the stored self buffer. The data package is Base64 of UTF-8 JSON carrying the
 * frames, the selfie and a finish flag, and it is null once the body check is marked failed.
 */
package cn.talreno.esign.tsignlivenesssdk.presenter;

import android.util.Base64;

import cn.talreno.esign.tsignlivenesssdk.view.Interface.IWaitFaceAllCompareView;
import cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WaitFaceAllComparePresenterTest {

    @Test
    public void afterABodyCheckThePresenterGivesTheSelfieAndTheDataPackage() throws Exception {
        JunYuFrames.Host host = JunYuFrames.host(JunYuFrames.Host.class);
        JunYuFrames.feed(host.camera(), JunYuFrames.face(0.5f, 0.5f));
        JunYuFrames.doActions(host);
        CollectInfoInstance info = CollectInfoInstance.getInstance();
        // A dynamic proxy whose every method returns null, so the presenter gets a view that does
        // nothing.
        IWaitFaceAllCompareView view = (IWaitFaceAllCompareView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWaitFaceAllCompareView.class}, (p, m, a) -> null);
        WaitFaceAllComparePresenter presenter = new WaitFaceAllComparePresenter(view);

        assertArrayEquals(info.getSelBuffer(), Base64.decode(presenter.getSelfPhoto(info), Base64.DEFAULT));
        // Decoding reverses the presenter's steps: Base64, then UTF-8 text, then JSON with
        // "frames" (three here), "self" and "finish".
        JSONObject data = new JSONObject(new String(Base64.decode(presenter.getDataPhoto(info), Base64.DEFAULT), "UTF-8"));
        assertEquals(3, data.getJSONArray("frames").length());
        assertArrayEquals(info.getSelBuffer(), Base64.decode(data.getString("self"), Base64.DEFAULT));
        assertEquals(0, data.getInt("finish"));

        // With the body check marked failed, the presenter builds no data package.
        info.setBodySuccess(false);
        assertNull(presenter.getDataPhoto(info));
    }
}
