package cn.talreno.esign.tsignlivenesssdk.callback;

/**
 * 身份信息比对
 */
public interface IdCardCompareListener {
    /**
     * Receives the ID number and name read from the card before liveness starts. Returning false
     * stops the flow with error 10505.
     */
    boolean compare(String idCard, String name);
}
