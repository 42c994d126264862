package cn.talreno.esign.tsignlivenesssdk.callback;

/**
 * 身份信息比对
 */
public interface IdCardCompareListener {
    /**
     * Receives the time carried back with a result and the current time. The boolean return
     * decides the comparison.
     */
    boolean compare(String backResultTime, String nowTime);
}
