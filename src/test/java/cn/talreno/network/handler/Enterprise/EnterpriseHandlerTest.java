/*
 * These tests call the business handlers against the local server, with the server's expected
 * token set to "token-1". Each handler sends its request as soon as it is constructed and reports
 * through the shared listener, which stores onComplete and onError results in separate fields. The
 * server echoes the token, device id and mobile it received, so the test can check what was sent.
 */
package cn.talreno.network.handler.Enterprise;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testutil.Sdk;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseHandlerTest {

    private StandInServer server;
    private JSONObject complete;
    private JSONObject error;

    /**
     * complete and error stay null until the request answers; await() waits for either one.
     */
    private final TSealNetworkListener listener = new TSealNetworkListener() {
        @Override
        public void onComplete(JSONObject o) {
            complete = o;
        }

        @Override
        public void onError(JSONObject o) {
            error = o;
        }

        @Override
        public void onCancel(JSONObject o) {
        }
    };

    @Before
    public void init() throws Exception {
        server = Sdk.initSdk();
        // Requests are expected to carry this token; NetApplication must hold the same value for
        // them to pass.
        server.token = "token-1";
    }

    @After
    public void stop() {
        server.stop();
    }

    private void await() {
        Sdk.waitFor(() -> complete != null || error != null);
    }

    @Test
    public void handlersReachTheBusinessServerWithTheToken() throws Exception {
        NetApplication.getInstance().setToken("token-1");
        // Constructing the handler is enough to send the request; nothing else is called.
        new BusinessLoginHandler(listener);
        await();
        assertEquals("token-1", complete.getString("token"));
        assertEquals(NetApplication.getInstance().getDeviceUuid(), complete.getString("equipId"));

        // Reset before each request so await() waits for the new reply, not the previous one.
        complete = null;
        new BusinessAppSendLoginCodeHandler("13800138000", listener);
        await();
        assertEquals("13800138000", complete.getString("mobile"));

        complete = null;
        new BusinessAppSendVerifyCode("13900139000", listener);
        await();
        assertEquals("13900139000", complete.getString("mobile"));
    }

    @Test
    public void withoutTokenTheServerRefuses() throws Exception {
        NetApplication.getInstance().setToken("token-1");
        // Clear() after setToken removes the token again, so both requests go out without it and
        // the server answers 10010.
        NetApplication.getInstance().Clear();
        new BusinessLoginHandler(listener);
        await();
        assertEquals(10010, error.getInt("errCode"));

        error = null;
        new BusinessAppSendVerifyCode("13900139000", listener);
        await();
        assertEquals(10010, error.getInt("errCode"));
    }
}
