/*
 * Serializable set of endpoint addresses: host, port, the OSS host and bucket, and one public
 * string per server interface. The fields are public and written directly, with no checking. Each
 * endpoint stays null until filled; a request sent to one before then fails inside
 * HttpRunnable.request and comes back as errCode -1.
 */
package cn.talreno.network.bean;

import java.io.Serializable;

/**
 * 所有接口地址，由GetAPIInfoModel按api信息填写，随AppInfoBean一起保存
 */
public class UrlInfoBean implements Serializable {

    /**
     * Fixed explicitly so a stored bean stays readable after compatible field changes; without it,
     * Java derives the id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    public String hostIp;
    /**
     * Kept as a string here, while NetApplication holds its own port as an int.
     */
    public String hostPort;

    //oss默认地址，获取api信息前OssInstance.init也能创建客户端
    public String mOssHost = "oss-cn-hangzhou.aliyuncs.com";
    public String mOssBucketName = "esign-oss-release";

    /**
     * Endpoints are read by field name, e.g. TESealNetwork uses urlOcr, urlFaceCompare and
     * urlGetSecurityToken. Renaming one breaks such readers and changes the serialized form.
     */
    public String businessAdminServerUrl, techAddImgMergeSealUrl, urlAccountOrderInfo, urlAccreditResult;
    public String urlAddApplyAccredit, urlAddFeedback, urlAddMenuOrder, urlAddOrders;
    public String urlAgreement, urlAliPayNotify, urlAliPaySign, urlAnalysisIDCard;
    public String urlAutoCreateTempSeal, urlBillMenus, urlBillOrders, urlBusinessAccountPosition;
    public String urlBusinessDownPage, urlBusinessGetUserInfo, urlBusinessLogin, urlBusinessSendLoginCode;
    public String urlBusinessSendVerifyCode, urlCheckCode, urlCheckPrice, urlCheckSignPasswd;
    public String urlCompressSeal, urlConsumeRecord, urlConvertDoc, urlConvertDocNoOss;
    public String urlCreateAccount, urlDeleteDoc, urlDeleteReceiverInfo, urlDeleteSeal;
    public String urlDocDownLoad, urlDownload, urlEntSign, urlEswOcrDataStore;
    public String urlFaceCompare, urlFileGet, urlFileSave, urlGetEmailCheckStatus;
    public String urlGetEntDocList, urlGetEntImagesByPdf, urlGetEntList, urlGetFaceSolution;
    public String urlGetOptlog, urlGetOssToken, urlGetPdfPage, urlGetSealList;
    public String urlGetSecurityToken, urlGetSelfUserInfo, urlGetTaUserInfo, urlGetTemplateInfo;
    public String urlGetTemplatePage, urlGetTypeDocList, urlGetUnReadDocs, urlGetZipSealInfo;
    public String urlHelp, urlJunYuFaceAllCompare, urlJunYuFaceCompare, urlJunYuFaceOcr;
    public String urlLLAsynchNotify, urlLinkFaceCompare, urlLinkFaceIdCard, urlLinkFaceSelfieIdNumberVerfication;
    public String urlLinkFaceWaterMarkVerfication, urlLlPayNotify, urlLlPaySign, urlLogin;
    public String urlLogout, urlOcr, urlSaveAccountSeal, urlSaveApp;
    public String urlSaveFile, urlSaveFileByOss, urlSaveReceiverInfo, urlSaveSignLog;
    public String urlSaveTemplatePdf, urlSendCodeEmail, urlSendCodeMobile, urlSendEmail;
    public String urlSendRegEmail, urlSetAlert, urlSign, urlTechAddAccount;
    public String urlTechAddFileSeal, urlTechAddTempSeal, urlTechGetDoc, urlTechSaveSignedFile;
    public String urlTechSaveSignlog, urlTechSignHash, urlTechSignPdf, urlTenPayNotify;
    public String urlTrustSign, urlUpdateDefaultSeal, urlUpdateDocInfo, urlUpdatePasswd;
    public String urlUpdateSignPwd, urlUpdateSignPwdUrl, urlUpdateUserInfo, urlValidateQuestion;
    public String urlValidateToken, urlYituFaceCompare, urlYituFaceOcr;

    /**
     * Only host and port are set; NetApplication starts from a bean built with two empty strings.
     */
    public UrlInfoBean(String hostIp, String hostPort) {
        this.hostIp = hostIp;
        this.hostPort = hostPort;
    }
}
