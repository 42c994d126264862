/*
 * Asks the server to send a login code to a business mobile number. The constructor builds a URL
 * from the configured endpoint, the device id and the number, with an empty JSON body, and
 * schedules the HttpRunnable on this handler.
 */
package cn.talreno.network.handler.Enterprise;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.handler.BaseHandler;
import cn.talreno.network.runnable.HttpRunnable;

import org.json.JSONObject;

public class BusinessAppSendLoginCodeHandler extends BaseHandler
{
    public BusinessAppSendLoginCodeHandler(String phoneNum, TSealNetworkListener listener)
    {
        super(listener);
        // phoneNum is appended exactly as given, so it must already be in the form the server
        // expects.
        String url=NetApplication.getInstance().getAllUrlInfo().urlBusinessSendLoginCode+"?equipId="+NetApplication.getInstance().getDeviceUuid()+"&mobile="+phoneNum+"&from=centralsoft-xian";
        JSONObject json=new JSONObject();
        mRunnable = new HttpRunnable(this, url, 105,json);
        // mRunnable is inherited from BaseHandler; the request is posted to run 100 ms after
        // construction.
        postDelayed(mRunnable, 100);
    }
}
