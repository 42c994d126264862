/*
 * Process-wide holder for the settings read by the request code: project id and secret, signing
 * algorithm (HMAC-SHA256 unless set otherwise) and RSA key, the two bootstrap URLs, the
 * UrlInfoBean with every other endpoint, the login token and a device id. The bootstrap URLs pass
 * through localServer when set, so a tseal.server system property redirects them, while endpoints
 * in allUrlInfo are stored as given. Clear drops only the token.
 */
package cn.talreno.network;

import cn.talreno.network.bean.UrlInfoBean;
import cn.talreno.network.enums.Sign.EnumAlgorithm;

import java.util.UUID;

/**
 * 网络库全局保存变量的地方
 */
public class NetApplication {

    private static NetApplication instance;

    private String projectId;
    private String projectSecret;
    private EnumAlgorithm mAlgorithm = EnumAlgorithm.hmacSha256;
    private String mSignSecret;
    private String urlGetApiInfo;
    private String urlGetInterfaceVersion;
    /**
     * Starts with empty host and port and null endpoints until API info is stored, so the OSS
     * defaults in UrlInfoBean are there from the start.
     */
    private UrlInfoBean allUrlInfo = new UrlInfoBean("", "");
    private String hostIp;
    private int hostPort;
    private String ossBucketName;
    private String token;
    private String deviceUuid;

    public static synchronized NetApplication getInstance() {
        if (instance == null)
            instance = new NetApplication();
        return instance;
    }

    /**
     * 设置了系统属性tseal.server时，用它替换ITSM地址的协议、主机与端口
     */
    private static String localServer(String url) {
        String server = System.getProperty("tseal.server");
        if (server == null || server.isEmpty())
            return url;
        // The regex replaces scheme, host and port up to the first slash after them. Trailing
        // slashes are first stripped from the property, so the kept path, which starts with a
        // slash, is joined with exactly one.
        return url.replaceFirst("^https?://[^/]+", server.replaceAll("/+$", ""));
    }

    public String getProjectId() { return projectId; }

    public void setProjectId(String projectId) { this.projectId = projectId; }

    public String getProjectSecret() { return projectSecret; }

    public void setProjectSecret(String projectSecret) { this.projectSecret = projectSecret; }

    public EnumAlgorithm getmAlgorithm() { return mAlgorithm; }

    public void setmAlgorithm(EnumAlgorithm algorithm) { this.mAlgorithm = algorithm; }

    public String getmSignSecret() { return mSignSecret; }

    public void setmSignSecret(String signSecret) { this.mSignSecret = signSecret; }

    public String getUrlGetApiInfo() { return urlGetApiInfo; }

    public void setUrlGetApiInfo(String url) { this.urlGetApiInfo = localServer(url); }

    public String getUrlGetInterfaceVersion() { return urlGetInterfaceVersion; }

    public void setUrlGetInterfaceVersion(String url) { this.urlGetInterfaceVersion = localServer(url); }

    public UrlInfoBean getAllUrlInfo() { return allUrlInfo; }

    public void setAllUrlInfo(UrlInfoBean allUrlInfo) { this.allUrlInfo = allUrlInfo; }

    public void setHostIp(String hostIp) { this.hostIp = hostIp; }

    public void setHostPort(int hostPort) { this.hostPort = hostPort; }

    public void setOssBucketName(String ossBucketName) { this.ossBucketName = ossBucketName; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    /**
     * 设备唯一标识，第一次使用时生成
     */
    public synchronized String getDeviceUuid() {
        // Made once per process and not stored by this class, so a new process gets a new id.
        if (deviceUuid == null)
            deviceUuid = UUID.randomUUID().toString();
        return deviceUuid;
    }

    /**
     * 退出登录，清除登录信息
     */
    public void Clear() {
        token = null;
    }
}
