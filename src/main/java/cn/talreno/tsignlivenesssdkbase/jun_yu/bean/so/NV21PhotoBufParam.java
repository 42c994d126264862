package cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so;

/**
 * Out parameter of InvokeSoLib.getPhotoNV21Buffer: one best frame in NV21 with its size.
 */
public class NV21PhotoBufParam {
    public byte[] FeatureBuf;
    public int iWidth;
    public int iHeight;
}
