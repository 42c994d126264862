/*
 * Loads the server's API configuration and rebuilds the app's endpoint URLs from it. getAPIInfo
 * first decides whether a refresh is needed: a changed config URL or project id forces one, and
 * otherwise the server's interface version number is compared with the stored one. doUpdateApi
 * then fetches the configuration and fills host, port and URL fields on the shared AppInfoBean,
 * using a local default for any missing key. It records the new version together with the project
 * id and config URL, and stores the bean back on SignApplication. The caller's listener gets
 * onError only when the fetch fails with a positive error code.
 */
package cn.talreno.esign.tsignlivenesssdk.model;

import android.util.Log;

import cn.talreno.esign.tsignlivenesssdk.SignApplication;
import cn.talreno.esign.tsignlivenesssdk.bean.ApiVersionBean;
import cn.talreno.esign.tsignlivenesssdk.bean.AppInfoBean;
import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.network.NetApplication;
import cn.talreno.network.TESealNetwork;
import cn.talreno.network.TSealNetworkListener;
import cn.talreno.network.bean.UrlInfoBean;
import cn.talreno.network.util.androidCommonMaster.JSONUtils;

import org.json.JSONObject;

/**
 * 主要用于获取接口
 */

public class GetAPIInfoModel {
    /**
     * Entry point for refreshing endpoints; it picks one of two paths. One reloads straight away;
     * the other asks the server for its interface version first and reloads only when that version
     * is newer.
     */
    public static void getAPIInfo(final TSealNetworkListener listener) {
        ApiVersionBean apiVersionBean = SignApplication.getInstance().getAppInfo().getApiVersionBean();
        // The stored version bean is checked against the current config URL and project id. If it
        // reports a change, the version check is skipped, because a version number saved for
        // another project or server says nothing about this one.
        if (apiVersionBean.judgeItsmAndProjectChange(NetApplication.getInstance().getUrlGetApiInfo(), NetApplication.getInstance().getProjectId())) {
            doUpdateApi(listener);
        } else {
            // 获取ITSM api 版本号，然后去判断是否需要更新api
            TESealNetwork.getInterfaceVersion(new TSealNetworkListener() {

                /**判断item api 版本号是否变化**/
                public void onComplete(JSONObject object) {
                    // A response without "data" yields 0, and 0 can never exceed a stored version,
                    // so a missing field ends in the no-update branch.
                    int apiVerion = JSONUtils.getInt(object, "data", 0);
                    // The comparison is strict. With a stored version of 3, a server version of 4
                    // triggers a reload, while 3 does not.
                    if (SignApplication.getInstance().getAppInfo().getApiVersionBean().apiVersion < apiVerion) {
                        doUpdateApi(listener);
                    } else {
                        // The configuration is current, so the listener gets null instead of a
                        // response object; callers must not read fields from it on this path.
                        listener.onComplete(null);
                    }
                }

                public void onError(JSONObject object) {
                    // If the version request fails, the full configuration is fetched anyway
                    // rather than reporting an error.
                    doUpdateApi(listener);
                }

                public void onCancel(JSONObject object) {

                }
            });
        }
    }

    private static void doUpdateApi(final TSealNetworkListener listener) {

        // These device and app identifiers are sent along with the configuration request.
        String mac = NetApplication.getInstance().getDeviceUuid();
        String equipId = SignApplication.getInstance().getEquipId();
        int verCode = SignApplication.getInstance().getVersionCode();
        String channel = SignApplication.getInstance().getChannel();
        String wifilist = SignApplication.getInstance().getWifiList();
        String os = SignApplication.getInstance().getOS();
        // Every URL built below is written onto the AppInfoBean held by SignApplication, which is
        // then stored back at the end of onComplete.
        TESealNetwork.getAPIInfo(mac, equipId, os, verCode, wifilist, channel, new TSealNetworkListener() {
            public void onComplete(JSONObject o) {
                AppInfoBean appinfo = SignApplication.getInstance().getAppInfo();
                // The host set here is read back through getHostIpTech to build urlHeadTech, the
                // base for all "/openapi_tech" paths.
                appinfo.setHostIpTech(JSONUtils.getString(o, "host_tech", "203.0.113.10"));
                String urlHeadTech;
                if (o.has("tech_https_port")) {
                    appinfo.setHostPortTech(JSONUtils.getString(o, "tech_https_port", "443"));
                    urlHeadTech = "https://" + appinfo.getHostIpTech() + ":" + appinfo.getHostPortTech();
                } else {
                    appinfo.setHostPortTech(JSONUtils.getString(o, "port_tech", "80"));
                    urlHeadTech = "http://" + appinfo.getHostIpTech() + ":" + appinfo.getHostPortTech();
                }

                // The main host follows the same rule as the tech host. Its result, urlHead,
                // prefixes every relative "/openapi" path below.
                appinfo.setHostIp(JSONUtils.getString(o, "host", "openapi.example"));
                // 获取 https_port 字段，如果没有，就取 http 的 port 字段
                String urlHead;
                if (o.has("https_port")) {
                    appinfo.setHostPort(JSONUtils.getString(o, "https_port", "8443"));
                    urlHead = "https://" + appinfo.getHostIp() + ":" + appinfo.getHostPort();
                } else {
                    appinfo.setHostPort(JSONUtils.getString(o, "port", "80"));
                    urlHead = "http://" + appinfo.getHostIp() + ":" + appinfo.getHostPort();
                }
                // From here on, fields are assigned on the object returned by getAllUrlInfo.
                UrlInfoBean allUrl = appinfo.getAllUrlInfo();
                appinfo.setLatestVer(JSONUtils.getString(o, "latest", "1"));
                appinfo.setSessionId(JSONUtils.getString(o, "sessionId", ""));
                allUrl.urlDownload = JSONUtils.getString(o, "androidDownUrl", "");
                allUrl.urlAgreement = JSONUtils.getString(o, "agreementURL", "");
                allUrl.urlLogin = JSONUtils.getString(o, "loginUrl", "http://oauth.example/tgoauth2/authorize!projectLogin");
                allUrl.urlLogout = JSONUtils.getString(o, "logoutUrl", "http://oauth.example/tgoauth2/access-token!validateToken");
                allUrl.urlHelp = JSONUtils.getString(o, "helpUrl", "http://help.example/tcloud/web!help");

                allUrl.urlCheckCode = urlHead + JSONUtils.getString(o, "checkCodeUrl", "/openapi/rest/email/validate");

                //压缩批量印章,动态印章
                allUrl.urlCompressSeal = urlHead + JSONUtils.getString(o, "getZipSealInfoUrl", "/openapi/rest/seal/compressSeal");
                allUrl.urlSaveApp = urlHead + JSONUtils.getString(o, "saveAppUrl", "/esign/rest/appequip!saveAppequip");
                allUrl.urlSendRegEmail = urlHead + JSONUtils.getString(o, "sendRegEmailUrl", "/openapi/rest/email/regist");
                allUrl.urlGetEmailCheckStatus = urlHead + JSONUtils.getString(o, "getEmailCheckStatusUrl", "/openapi/rest/email/status");
                allUrl.urlUpdatePasswd = urlHead + JSONUtils.getString(o, "updatePasswdUrl", "/openapi/rest/account/savepwd");
                // The replace is applied to the path string before concatenation, so a line break
                // inside the server's value is dropped and urlHead itself is left untouched.
                allUrl.urlUpdateSignPwdUrl = urlHead + JSONUtils.getString(o, "updateSignPwdUrl", "/openapi/rest/account/savepwd/entSign").replace("\r\n", "");
                allUrl.urlGetOssToken = urlHead + JSONUtils.getString(o, "getOssTokenUrl", "/openapi/rest/oss/token");
                allUrl.urlUpdateUserInfo = urlHead + JSONUtils.getString(o, "updateUserInfoUrl", "/openapi/rest/account/update");
                allUrl.urlSaveFile = urlHead + JSONUtils.getString(o, "saveFileUrl", "/openapi/rest/doc/add");
                allUrl.urlSaveFileByOss = urlHead + JSONUtils.getString(o, "addDocByOss", "/openapi/rest/doc/addByOss");

                //========================================接口===========================================
                allUrl.urlGetSelfUserInfo = urlHead + JSONUtils.getString(o, "getAccountInfoUrl", "/openapi/rest/account/info");
                allUrl.urlGetTaUserInfo = urlHead + JSONUtils.getString(o, "getTaUserInfoUrl", "/openapi/rest/account/otherinfo");
                allUrl.urlSaveReceiverInfo = urlHead + JSONUtils.getString(o, "saveReceiverInfoUrl", "/openapi/rest/doc/addReceiver");
                allUrl.urlGetZipSealInfo = urlHead + JSONUtils.getString(o, "getZipSealInfoUrl", "/openapi/rest/seal/compressSeal");
                allUrl.urlSaveAccountSeal = urlHead + JSONUtils.getString(o, "saveAccountSealUrl", "/openapi/rest/seal/addSeal");
                allUrl.urlSendCodeEmail = urlHead + JSONUtils.getString(o, "sendCodeEmailUrl", "/openapi/rest/email/regist/code");
                allUrl.urlGetPdfPage = urlHead + JSONUtils.getString(o, "getPdfPageUrl", "/openapi/rest/doc/image");
                allUrl.urlCheckSignPasswd = urlHead + JSONUtils.getString(o, "checkSignPasswdUrl", "/openapi/rest/account/validatepwd");
                allUrl.urlSign = urlHead + JSONUtils.getString(o, "signUrl", "/openapi/rest/countersign/signPdf");
                allUrl.urlSendEmail = urlHead + JSONUtils.getString(o, "sendEmailUrl", "/openapi/rest/doc/sendDocEmail");
                allUrl.urlSendCodeMobile = urlHead + JSONUtils.getString(o, "sendCodeMobileUrl", "/openapi/rest/mobile/random");
                allUrl.urlGetUnReadDocs = urlHead + JSONUtils.getString(o, "getUnReadDocsUrl", "/openapi/rest/doc/unreadcount");
                allUrl.urlGetTypeDocList = urlHead + JSONUtils.getString(o, "getTypeDocListUrl", "/openapi/rest/doc/find");
                allUrl.urlDeleteDoc = urlHead + JSONUtils.getString(o, "deleteDocUrl", "/openapi/rest/doc/deleteDoc");
                allUrl.urlUpdateDefaultSeal = urlHead + JSONUtils.getString(o, "updateDefaultSealUrl", "/openapi/rest/seal/saveDefaultSeal");
                allUrl.urlUpdateSignPwd = urlHead + JSONUtils.getString(o, "updateSignPwdUrl", "/openapi/rest/account/savepwd/entSign");
                allUrl.urlDeleteSeal = urlHead + JSONUtils.getString(o, "deleteSealUrl", "/openapi/rest/seal/deleteSeal");
                allUrl.urlUpdateDocInfo = urlHead + JSONUtils.getString(o, "updateDocInfoUrl", "/openapi/rest/doc/updateDoc");
                allUrl.urlDeleteReceiverInfo = urlHead + JSONUtils.getString(o, "deleteReceiverInfoUrl", "/openapi/rest/doc/deleteReceiver");
                allUrl.urlAutoCreateTempSeal = urlHead + JSONUtils.getString(o, "autoCreateTempSealUrl", "/openapi/rest/seal/addTemplate");
                // Conversion endpoints are taken as complete URLs and are not prefixed with
                // urlHead.
                allUrl.urlConvertDoc = JSONUtils.getString(o, "ConvertDocUrl", "http://convert.example/doc_conv_oss.php");//目前是转换到OSS
                allUrl.urlConvertDocNoOss = JSONUtils.getString(o, "ConvertDocNoOssUrl", "http://convert.example/doc_conv_file.php");
                allUrl.urlGetSealList = urlHead + JSONUtils.getString(o, "getSealListUrl", "/openapi/rest/seal/findByCert");
                allUrl.urlSaveSignLog = urlHead + JSONUtils.getString(o, "saveSignLogUrl", "/openapi/rest/countersign/save");
                allUrl.urlCreateAccount = urlHead + JSONUtils.getString(o, "createAccountUrl", "/openapi/rest/account/add");
                allUrl.urlGetTemplateInfo = urlHead + JSONUtils.getString(o, "getTemplateInfo", "/openapi/rest/template/info");
                allUrl.urlSaveTemplatePdf = urlHead + JSONUtils.getString(o, "saveTemplatePdf", "/openapi/rest/template/savepdf");


                // The accredit endpoints are also complete URLs, read as-is from the response or
                // its default.
                allUrl.urlAddApplyAccredit = JSONUtils.getString(o, "addApplyAccreditUrl", "http://monitor.example/tgmonitor//project/accredit!addApplyAccredit");
                allUrl.urlAccreditResult = JSONUtils.getString(o, "accreditResultUrl", "http://monitor.example/tgmonitor/project/accredit!accreditResult");

                allUrl.urlAnalysisIDCard = JSONUtils.getString(o, "analysisIDCardUrl", "http://convert.example/idcard/upload_idcard.php");
                allUrl.urlAddFeedback = urlHead + JSONUtils.getString(o, "addFeedback", "/openapi/rest/feedback/add");
                allUrl.urlSetAlert = urlHead + JSONUtils.getString(o, "setAlertUrl", "/openapi/rest/alert/set");
                allUrl.urlValidateToken = JSONUtils.getString(o, "validateTokenUrl", "http://oauth.example/tgoauth2/access-token!validateToken");
                allUrl.urlTrustSign = urlHead + JSONUtils.getString(o, "trustSignUrl", "/openapi/rest/mobile/trustsign");

                allUrl.urlAddOrders = urlHead + JSONUtils.getString(o, "addOrdersUrl", "/openapi/rest/orders/add");
                allUrl.urlLLAsynchNotify = urlHead + JSONUtils.getString(o, "llAsynchNotifyUrl", "/openapi/rest/payNotify/llAsynchNotify");

                allUrl.urlValidateQuestion = urlHead + JSONUtils.getString(o, "validateQuestionUrl", "/openapi/rest/account/validateQuestion");
                allUrl.urlCheckPrice = urlHead + JSONUtils.getString(o, "checkPriceUrl", "/openapi/rest/account/validateprice");
                allUrl.urlDocDownLoad = urlHead + JSONUtils.getString(o, "downloadUrl", "/openapi/rest/doc/downurl");
                // The key used here and on the next line is not a real configuration field, so
                // these two URLs are always built from the local default paths.
                allUrl.urlFileSave = urlHead + JSONUtils.getString(o, "这个在ITSM上没配置,然而每次从都是使用本地的默认值", "/openapi/rest/file/save");
                allUrl.urlFileGet = urlHead + JSONUtils.getString(o, "这个在ITSM上没配置,然而每次从都是使用本地的默认值", "/openapi/rest/file/get");

                //技术接口
                allUrl.urlTechAddAccount = urlHeadTech + JSONUtils.getString(o, "techAddAccountUrl", "/openapi_tech/rest/account/add");
                allUrl.urlTechAddTempSeal = urlHeadTech + JSONUtils.getString(o, "techAddTempSealUrl", "/openapi_tech/rest/seal/addTemplateSeal");
                allUrl.urlTechAddFileSeal = urlHeadTech + JSONUtils.getString(o, "techAddFileSealUrl", "/openapi_tech/rest/seal/addFileSeal");
                allUrl.urlTechSignHash = urlHeadTech + JSONUtils.getString(o, "techSignHashUrl", "/openapi_tech/rest/entSign/signHash");
                allUrl.urlTechSignPdf = urlHeadTech + JSONUtils.getString(o, "techSignPdfUrl", "/openapi_tech/rest/entSign/pdf");
                allUrl.urlTechSaveSignlog = urlHeadTech + JSONUtils.getString(o, "techSaveSignlogUrl", "/openapi_tech/rest/entSign/saveSignLog");
                allUrl.urlTechSaveSignedFile = urlHeadTech + JSONUtils.getString(o, "techSaveSignedFile", "/openapi_tech/rest/doc/saveSignedFile");
                allUrl.urlTechGetDoc = urlHeadTech + JSONUtils.getString(o, "techGetDocUrlUrl", "/openapi_tech/rest/doc/downurl");
                allUrl.techAddImgMergeSealUrl = urlHeadTech + JSONUtils.getString(o, "techAddImgMergeSealUrl", "/openapi_tech/rest/seal/addImageMergeSeal");
                allUrl.urlGetTemplatePage = urlHead + JSONUtils.getString(o, "getTemplatePageUrl", "/openapi/rest/template/page");
                allUrl.urlUpdateDocInfo = urlHead + JSONUtils.getString(o, "updateDocInfoUrl", "/openapi/rest/doc/updateDoc");
                allUrl.urlGetOptlog = urlHead + JSONUtils.getString(o, "getOptlogUrl", "/openapi/rest/doc/optlog");
                allUrl.urlGetFaceSolution = urlHead + JSONUtils.getString(o, "getFaceSolutionUrl", "/openapi/rest/face/getSolution");
                allUrl.urlLinkFaceCompare = urlHead + JSONUtils.getString(o, "linkFaceFaceCompareUrl", "/openapi/rest/linkFace/compare");
                allUrl.urlLinkFaceWaterMarkVerfication = urlHead + JSONUtils.getString(o, "linkFaceWaterMarkCompareUrl", "/openapi/rest/linkFace/watermarkVerification");
                allUrl.urlLinkFaceSelfieIdNumberVerfication = urlHead + JSONUtils.getString(o, "linkFaceIDVerifyUrl", "/openapi/rest/linkFace/selfie_idnumber_verification");
                allUrl.urlLinkFaceIdCard = urlHead + JSONUtils.getString(o, "linkFaceIDCardVerifyUrl", "/openapi/rest/linkFace/idcard");
                allUrl.urlJunYuFaceOcr  = urlHead + JSONUtils.getString(o, "junyuFaceOcrUrl", "/openapi/rest/face/junyu/ocr");
                allUrl.urlJunYuFaceAllCompare = urlHead + JSONUtils.getString(o, "junyuFaceAllCompareUrl", "/openapi/rest/face/junyu/allCompare");
                allUrl.urlJunYuFaceCompare = urlHead + JSONUtils.getString(o, "junyuFaceCompareUrl", "/openapi/rest/face/junyu/compare");



                //企业端
                allUrl.businessAdminServerUrl = JSONUtils.getString(o, "businessAdminServerUrl", "http://business.example/businessadmin");
                // Business endpoints get fixed suffixes on the configured server base. Only the
                // base can be changed by the server; the paths cannot.
                allUrl.urlBusinessLogin = allUrl.businessAdminServerUrl + "/service/ba/account/projectLogin";
                allUrl.urlBusinessGetUserInfo = allUrl.businessAdminServerUrl + "/service/ba/account/user";
                allUrl.urlGetEntList = allUrl.businessAdminServerUrl + "/service/ba/enterprise";
                allUrl.urlGetEntDocList = allUrl.businessAdminServerUrl + "/service/ba/doc";
                // This is a complete URL. When the key is missing it stays empty, and the default
                // carries no usable address.
                allUrl.urlGetEntImagesByPdf = JSONUtils.getString(o, "pdfToImageUrl", "");
                allUrl.urlEntSign = allUrl.businessAdminServerUrl + "/service/ba/doc/sign";
                allUrl.urlBusinessDownPage = allUrl.businessAdminServerUrl + "/index.jsp";
                allUrl.urlBusinessSendVerifyCode = allUrl.businessAdminServerUrl + "/service/ba/account/sendVerifyCode";
                allUrl.urlBusinessSendLoginCode = allUrl.businessAdminServerUrl + "/service/ba/account/sendLoginCode";
                allUrl.urlBusinessAccountPosition = allUrl.businessAdminServerUrl + "/service/ba/account/position";

                // With no billingsystemServerUrl, billServer is empty and every billing URL below
                // becomes a bare path such as "/service/bs/menus".
                String billServer = JSONUtils.getString(o, "billingsystemServerUrl", "");
                allUrl.urlBillMenus = billServer + "/service/bs/menus";
                allUrl.urlBillOrders = billServer + "/service/bs/accountmenus";
                allUrl.urlAddMenuOrder = billServer + "/service/bs/accountmenus/subscribe";
                allUrl.urlConsumeRecord = billServer + "/service/bs/consumeRecords";
                allUrl.urlAliPayNotify = billServer + "/service/bs/pay/ali/notify";
                allUrl.urlTenPayNotify = billServer + "/service/bs/pay/tenpay/notify";
                allUrl.urlLlPayNotify = billServer + "/service/bs/pay/llpay/notify";
                allUrl.urlAccountOrderInfo = billServer + "/service/bs/account/orderInfo";
                /**获取连连签名&&支付宝签名**/
                allUrl.urlLlPaySign = billServer + "/service/bs/pay/llpay/getMysign";
                allUrl.urlAliPaySign = billServer + "/service/bs/pay/ali/getMysign";

                //一致性验证
                allUrl.urlYituFaceOcr = urlHead + JSONUtils.getString(o, "yituFaceOcrUrl", "/openapi/rest/face/yt/ocr");
                allUrl.urlYituFaceCompare = urlHead + JSONUtils.getString(o, "yituFaceCompareUrl", "/openapi/rest/face/yt/compare");

                // These realname and OSS token paths are built on urlHeadTech, not urlHead.
                allUrl.urlOcr = urlHeadTech + JSONUtils.getString(o, "eswFaceOcr", "/openapi_tech/rest/v2/realname/person/ocr");
                allUrl.urlFaceCompare = urlHeadTech + JSONUtils.getString(o, "eswFaceCompare", "/openapi_tech/rest/v2/realname/person/facereco");
                allUrl.urlGetSecurityToken = urlHeadTech + JSONUtils.getString(o, "eswOssGetSecurityToken", "/openapi_tech/rest/v2/oss/securityToken");
                allUrl.urlEswOcrDataStore = urlHeadTech + JSONUtils.getString(o, "eswOcrDataStore", "/openapi_tech/rest/v2/realname/person/ocrNative");

                //oss使用的BUCKET
                SignApplication.getInstance().setOssHost(JSONUtils.getString(o, "OSS_HOST", "oss-cn-hangzhou.aliyuncs.com"));
                allUrl.mOssBucketName = JSONUtils.getString(o, "OSS_BUCKET_NAME", "esign-oss-release");

                //数据保存
                String apiVer = JSONUtils.getString(o, "data", "0");

                // 存储下更新api接口数据
                appinfo.setApiVersion(apiVer,
                        NetApplication.getInstance().getProjectId(),
                        NetApplication.getInstance().getUrlGetApiInfo());

                // The filled bean is written back, so later readers of getAppInfo see the new
                // URLs.
                SignApplication.getInstance().setAppInfo(appinfo);

                Log.d("devlog", "GetAPIInfoModel  OSS_BUCKET_NAME= " + JSONUtils.getString(o, "OSS_BUCKET_NAME", "esign-oss-release"));

                // 设置api已更新成功
                SignApplication.getInstance().getApiInfoSuccess = true;

                // The caller receives the raw configuration response.
                listener.onComplete(o);
            }

            public void onError(JSONObject o) {
                // Only a positive error code counts as a failure. A code of 0 or below is passed
                // to onComplete, and the URLs already stored stay in place.
                if (new BaseResponse(o).errCode > 0) {
                    listener.onError(o);
                } else {
                    listener.onComplete(o);
                }
            }

            public void onCancel(JSONObject o) {

            }
        });
    }
}
