/*
 * Shows the outcome of a liveness check passed in through the launching Intent. On success it
 * sends the verification package to the server in a background task behind a blocking progress
 * dialog. It then displays the comparison score or the server's explanation, a pass or warning
 * icon, and the first image the server returned. On failure it only shows a fail hint. Layout,
 * view, string and drawable ids are looked up by name at run time through getIdentifier rather
 * than through generated R fields.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.liveness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oliveapp.face.livenessdetectorsdk.datatype.AccessInfo;
import com.oliveapp.face.livenessdetectorsdk.datatype.UserInfo;
import com.oliveapp.face.livenessdetectorsdk.saasclient.PairVerificationResult;
import com.oliveapp.face.livenessdetectorsdk.saasclient.SaasClient;
import com.oliveapp.face.livenessdetectorsdk.utilities.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class SampleResultActivity extends Activity {
  public static final String TAG = SampleResultActivity.class.getSimpleName();

  public static final int REQUEST_CODE = 2;

  private TextView mOliveappResultTextView;
  private ImageView mOliveappHintSymbolImageView;
  private ImageView mOliveappLivenessImageView;
  private String mUsername;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(
        getResources().getIdentifier("yitu_activity_sample_result", "layout", getPackageName()));

    mOliveappResultTextView = (TextView) findViewById(
        getResources().getIdentifier("oliveappResultTextView", "id", getPackageName()));
    mOliveappHintSymbolImageView = (ImageView) findViewById(
        getResources().getIdentifier("oliveappHintSymbolImageView", "id", getPackageName()));
    mOliveappLivenessImageView = (ImageView) findViewById(
        getResources().getIdentifier("oliveappLivenessImageView", "id", getPackageName()));

    mUsername = getIntent().getStringExtra("username");
    // A missing "is_success" extra counts as failure, so no verification request is made.
    Boolean isSuccess = getIntent().getBooleanExtra("is_success", false);
    // Package bytes from the liveness step, handed unchanged to the background task; this is null
    // if the extra was not set.
    byte[] verificationPackageFull = getIntent().getByteArrayExtra("verification_package_full");

    if (isSuccess) {
      mOliveappResultTextView.setText(getText(getResources().getIdentifier(
          "oliveapp_liveness_detection_pass_hint",
          "string",
          getPackageName())));
      VerificationAsyncTask task = new VerificationAsyncTask(mUsername, verificationPackageFull);
      task.execute();
    } else {
      mOliveappResultTextView.setText(getText(getResources().getIdentifier(
          "oliveapp_liveness_detection_fail_hint",
          "string",
          getPackageName())));
    }
  }

  @Override protected void onStart() {
    super.onStart();
    Toast.makeText(this, this.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
  }

  /**
   * A non-static inner task, so onPostExecute can update this activity's views while the
   * verification call runs off the UI thread in doInBackground.
   */
  private class VerificationAsyncTask extends AsyncTask<Void, Void, PairVerificationResult> {

    private String mUsername;
    private byte[] mPackage;
    private ProgressDialog mProgressDialog;

    VerificationAsyncTask(String username, byte[] verificationPackage) {
      mUsername = username;
      mPackage = verificationPackage;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();

      // The dialog is indeterminate and cannot be cancelled, so the user waits until onPostExecute
      // dismisses it.
      mProgressDialog =
          ProgressDialog.show(SampleResultActivity.this, "正在验证", "请稍等...", true, false);
    }

    @Override protected PairVerificationResult doInBackground(Void... params) {
      // Builds a client from the user name and the shared AccessInfo instance, which
      // YiTuLivenessFragment fills in when it is created.
      SaasClient saasClient = new SaasClient(new UserInfo(mUsername, AccessInfo.getInstance()));
      // Starts from an empty result so that a timeout or I/O failure, which is only logged, still
      // hands a non-null object to onPostExecute.
      PairVerificationResult result = new PairVerificationResult();
      try {
        result = saasClient.packageVerification(mPackage);
      } catch (TimeoutException e) {
        LogUtil.e(TAG, "上传登记照片超时", e);
      } catch (IOException e) {
        LogUtil.e(TAG, "无法连接服务器", e);
      }
      return result;
    }

    @Override protected void onPostExecute(PairVerificationResult result) {
      mProgressDialog.dismiss();

      // An explanation of "OK" means the server produced a score. The similarity is cast to int,
      // so 87.6 shows as 87; any other explanation text is shown in place of the score.
      if (result.explanation.equals("OK")) {
        mOliveappResultTextView.setText("比对分数: " + (int) result.similarity);
      } else {
        mOliveappResultTextView.setText(result.explanation);
      }
      // A result code of 0 gets the correct symbol; every other code gets the warning symbol.
      if (result.result == 0) {
        mOliveappHintSymbolImageView.setImageResource(getResources().getIdentifier(
            "oliveapp_correct_symbol",
            "drawable",
            getPackageName()));
      } else {
        mOliveappHintSymbolImageView.setImageResource(getResources().getIdentifier(
            "oliveapp_warning_symbol",
            "drawable",
            getPackageName()));
      }
      if (result.imageContents.size() > 0) {
        // Only the first returned image is shown. It arrives Base64-encoded without line breaks
        // and is decoded to bytes, then to a bitmap.
        byte[] imageContent = Base64.decode(result.imageContents.get(0), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
        mOliveappLivenessImageView.setImageBitmap(image);
      }
    }
  }

}
