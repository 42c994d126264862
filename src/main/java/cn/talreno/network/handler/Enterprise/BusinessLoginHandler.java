/*
 * Starts a business login with the stored token and device id. The constructor schedules an
 * HttpRunnable on this handler 100 ms later.
 */
package cn.talreno.network.handler.Enterprise;

import cn.talreno.network.NetApplication;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.handler.BaseHandler;
import cn.talreno.network.runnable.HttpRunnable;

public class BusinessLoginHandler extends BaseHandler
{

	public BusinessLoginHandler(TSealNetworkListener listener)
	{
		super(listener);

		String url=NetApplication.getInstance().getAllUrlInfo().urlBusinessLogin+"?token="+NetApplication.getInstance().getToken()+"&equipId="+NetApplication.getInstance().getDeviceUuid();

		// The body argument is null here, whereas the code-sending handlers pass an empty
		// JSONObject through a different argument order.
		mRunnable = new HttpRunnable(this, url, null,104);

		// runnable, delayed Milliseconds
		postDelayed(mRunnable, 100);
	}
}
