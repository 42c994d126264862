package cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so;

/**
 * Out parameter of InvokeSoLib.getDataBuffer: the authentication data package.
 */
public class OFDataParam {
    public byte[] DataBuf;
}
