/*
 * Asks the server to send a verification code to a new mobile number. Unlike the login code
 * request, its URL also carries the current session token from NetApplication. The request goes
 * into an HttpRunnable with an empty JSON body, posted to run 100 ms later.
 */
package cn.talreno.network.handler.Enterprise;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.handler.BaseHandler;
import cn.talreno.network.runnable.HttpRunnable;

import org.json.JSONObject;

public class BusinessAppSendVerifyCode extends BaseHandler
{
    public BusinessAppSendVerifyCode(String newPhone, TSealNetworkListener listener)
    {
        super(listener);
        String url=NetApplication.getInstance().getAllUrlInfo().urlBusinessSendVerifyCode+"?token="+NetApplication.getInstance().getToken()+"&equipId="+NetApplication.getInstance().getDeviceUuid()+"&from=centralsoft-xian&mobile="+newPhone;
        JSONObject json=new JSONObject();
        mRunnable = new HttpRunnable(this, url, 105,json);
        postDelayed(mRunnable, 100);
    }
}
