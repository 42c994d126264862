/*
 * Customises the liveness detection fragment. It sets access info when it is created, starts
 * detection as soon as initialisation succeeds, restarts detection at once after a failed attempt,
 * and passes the frames from a successful attempt to the listener. Only an initialisation failure
 * leaves the screen: it opens the result activity marked as failed and finishes the host activity.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.liveness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.view_controller.LivenessDetectionMainFragment;

import com.oliveapp.face.livenessdetectorsdk.datatype.AccessInfo;
import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

public class YiTuLivenessFragment extends LivenessDetectionMainFragment {
  public static final String TAG = YiTuLivenessFragment.class.getSimpleName();

  /**
   * Intent extra key matching the one SampleResultActivity reads for the package bytes.
   */
  public static final String VERIFICATION_PACKAGE_FULL = "verification_package_full";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置开始活体前的访问信息，这里设置为了"testid"用于调试
    AccessInfo.getInstance().setAccessInfo("testid", "testid");
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void onInitializeSucc() {
    super.onInitializeSucc();
    // 初始化成功即可开始检测
    super.startVerification();
  }

  @Override public void onInitializeFail(Throwable e) {
    super.onInitializeFail(e);
    // 这里可以进行弹框操作,告诉用户初始化失败
    Log.e(TAG, "无法初始化活体检测...", e);
    Toast.makeText(getActivity(), "无法初始化活体检测", Toast.LENGTH_LONG).show();
    Intent i = new Intent(getActivity(), SampleResultActivity.class);
    i.putExtra("is_success", false);
    handleLivenessFinish(i);
  }

  @Override
  public void onLivenessSuccess(LivenessDetectionFrames livenessDetectionFrames) {
    super.onLivenessSuccess(livenessDetectionFrames);

    // With no listener set, nothing beyond the parent's own handling happens on success.
    if (listener != null){
      listener.success(livenessDetectionFrames);
    }
  }

  /**
   * @param result 返回的失败原因码
   */
  @Override
  public void onLivenessFail(int result, LivenessDetectionFrames livenessDetectionFrames) {
    super.onLivenessFail(result, livenessDetectionFrames);
    /** 直接重新开始活体检测 */
    super.reStartLivenessDetection();
  }

  private void handleLivenessFinish(Intent i) {
    startActivity(i);
    // Finishing the host activity removes the detection screen, so pressing Back on the result
    // screen does not return to it.
    getActivity().finish();
  }

  @Override public void onStart() {
    super.onStart();
  }

}
