/*
 * Hosts YiTuLivenessFragment in the activity's content area and reads the username from the
 * intent. When the fragment reports success through IYiTuLivenessListener, it opens
 * SampleResultActivity with the success flag, the full verification package and the username, then
 * finishes itself.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.liveness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

/**
 * 活体检测页面: 放置 YiTuLivenessFragment, 通过后带着数据包和用户名打开结果页面
 */
public class SampleStartActivity extends Activity implements IYiTuLivenessListener {
  public static final String TAG = SampleStartActivity.class.getSimpleName();

  private String mUsername;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mUsername = getIntent().getStringExtra("username");
    // On re-creation the fragment manager restores the fragment, so the fragment is added only on
    // a fresh start to avoid a second copy.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .add(android.R.id.content, new YiTuLivenessFragment())
          .commit();
    }
  }

  @Override public void start() {
    Log.i(TAG, "活体检测开始, 用户名: " + mUsername);
  }

  @Override public void success(LivenessDetectionFrames livenessDetectionFrames) {
    Intent i = new Intent(this, SampleResultActivity.class);
    i.putExtra("is_success", true);
    i.putExtra(YiTuLivenessFragment.VERIFICATION_PACKAGE_FULL,
        livenessDetectionFrames.verificationPackageFull);
    i.putExtra("username", mUsername);
    startActivity(i);
    // Finishing removes this screen from the back stack, so pressing back on the result screen
    // does not return to the detection.
    finish();
  }

  @Override protected void onStart() {
    super.onStart();
    Toast.makeText(this, this.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
  }
}
