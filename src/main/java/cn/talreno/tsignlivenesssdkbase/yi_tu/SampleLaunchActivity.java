/*
 * Launch screen with two buttons: one opens the registration activity, and the other opens
 * liveness detection directly with a fixed user name in the "username" extra. It also shows its
 * own class name as a toast each time it starts.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.SampleStartActivity;
import cn.talreno.tsignlivenesssdkbase.yi_tu.register.SampleRegisterActivity;

public class SampleLaunchActivity extends Activity {
  public static final String TAG = SampleLaunchActivity.class.getSimpleName();

  /**
   * Sent as the "username" extra when liveness detection is started without going through
   * registration first.
   */
  public static final String USERNAME_LIVENESSONLY = "LIVENESS_ONLY";

  private Button mStartButton, mLivenessButton;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.yitu_activity_sample_launch);

    mStartButton = (Button) findViewById(R.id.startButton);
    mLivenessButton = (Button) findViewById(R.id.livenessButton);

    mStartButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent i = new Intent(myself(), SampleRegisterActivity.class);
        startActivity(i);
      }
    });

    mLivenessButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent i = new Intent(myself(), SampleStartActivity.class);
        i.putExtra("username", USERNAME_LIVENESSONLY);
        startActivity(i);
      }
    });
  }

  /**
   * Returns the activity itself, so the anonymous click listeners can use it as the Intent's
   * context instead of their own this.
   */
  private Activity myself() {
    return this;
  }

  @Override protected void onStart() {
    super.onStart();
    // Shows the activity's class name each time it becomes visible, including after returning from
    // one of the screens it launched.
    Toast.makeText(this, this.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
  }
}
