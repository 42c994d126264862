package cn.talreno.tsignlivenesssdkbase.jun_yu.activity;

/**
 * Implemented by the activity that holds JunYuAuthFragment: start() once the environment check
 * passes, success() once the body check has finished (CollectInfoInstance.isBodySuccess tells how).
 */
public interface IJunYuLivenessListener {
    void start();

    void success();
}
