/*
 * Persistable app state: session id, host addresses, latest version, the cached API version record
 * and the set of service URLs. It inherits preference storage from SavePreferencesBean, and the
 * nested ApiVersionBean is serialized along with it.
 */
package cn.talreno.esign.tsignlivenesssdk.bean;

import cn.talreno.network.bean.UrlInfoBean;

public class AppInfoBean extends SavePreferencesBean{
	String sessionId;

	//正式版的地址
	String hostPort = "8080";
	String hostIp = "openapi1.example";
	//测试地址
	String hostIpTech = "203.0.113.20";
	String hostPortTech = "80";


	//存储apiVersion的bean
	ApiVersionBean apiVersionBean = new ApiVersionBean();

	public  ApiVersionBean getApiVersionBean(){
		return  apiVersionBean;
	}

	public  void setApiVersionBean(ApiVersionBean bean){
		apiVersionBean =  bean;
	}

	/**
	 * Records the URL and project before parsing, so they are kept even when parsing fails.
	 * Example: "3" stores 3, while "v3" stores -1.
	 */
	public void setApiVersion(String apiVersion,String projectId,String itsmUrl) {
		try {
			apiVersionBean.itsmUrl = itsmUrl;
			apiVersionBean.projectId = projectId;
			apiVersionBean.apiVersion = Integer.parseInt(apiVersion);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			apiVersionBean.apiVersion = -1;//版本号无法解析时按未知版本处理，下次重新获取api信息
		}
	}

	String latestVer;

	String appequipId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public String getHostPort() {
		return hostPort;
	}

	public void setHostPort(String port) {
		this.hostPort = port;
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String host) {
		this.hostIp = host;
	}

	public String getLatestVer() {
		return latestVer;
	}

	public void setLatestVer(String latestVer) {
		this.latestVer = latestVer;
	}

	public String getHostPortTech() {
		return hostPortTech;
	}

	public void setHostPortTech(String hostPortTech) {
		this.hostPortTech = hostPortTech;
	}

	public String getHostIpTech() {
		return hostIpTech;
	}

	public void setHostIpTech(String hostIpTech) {
		this.hostIpTech = hostIpTech;
	}

	/**
	 * Field initialisers run in order, so this is built from the default hostIp and hostPort.
	 * Later setHostIp or setHostPort calls do not rebuild it; only setAllUrlInfo replaces it.
	 */
	private UrlInfoBean mUrlInfoBean = new UrlInfoBean(hostIp,hostPort);

	public String getUrlDownload() {
		return mUrlInfoBean.urlDownload;
	}

	public String getUrlAgreement() {
		return mUrlInfoBean.urlAgreement;
	}


	/**
	 * Only delegates, so saving writes the whole object, nested beans included, under this class's
	 * simple name.
	 */
	@Override
	public void save2Preferences() {
		super.save2Preferences();
	}
	
	public  void setAllUrlInfo(UrlInfoBean bean){
		mUrlInfoBean = bean;
	}
	
	public  UrlInfoBean getAllUrlInfo(){
		return mUrlInfoBean;
	}
	


}
