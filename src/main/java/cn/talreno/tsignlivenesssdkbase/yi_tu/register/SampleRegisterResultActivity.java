/*
 * Shows a captured photo and uploads it to the server for the username passed in the intent.
 * onCreate reads the image bytes, capture mode, face flag and face rectangle from the extras. When
 * a face is flagged, it draws a black outline around that face on a mutable copy of the image.
 * Unless the photo is an ID-card photo with no face, it starts an AsyncTask. The task shows a
 * blocking progress dialog, uploads the image on a background thread, and turns the returned code
 * into a message on the UI thread. Retake restarts capture with the same username and mode, back
 * closes the page, and the liveness button, set visible on a success code, opens the liveness
 * start page.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.yi_tu.liveness.SampleStartActivity;

import com.oliveapp.face.livenessdetectorsdk.datatype.AccessInfo;
import com.oliveapp.face.livenessdetectorsdk.datatype.UserInfo;
import com.oliveapp.face.livenessdetectorsdk.saasclient.SaasClient;
import com.oliveapp.face.livenessdetectorsdk.utilities.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 用来显示注册结果的页面
 */
public class SampleRegisterResultActivity extends Activity {
  public static final String TAG = SampleRegisterResultActivity.class.getSimpleName();
  /**
   * Extra keys read in onCreate: the encoded image bytes, the face rectangle string and the
   * face-present flag.
   */
  public static final String EXTRA_IMAGE_CONTENT = "image_content";
  public static final String EXTRA_FACE_RECT = "face_rect";
  public static final String EXTRA_FACE_EXISTS = "face_exists";

  private TextView mTextView;
  private ImageView mImageView;
  private Button mBackButton;
  private Button mRetakeButton;
  private Button mDoLivenessButton;
  private String mUsername;
  private int mImageType;
  /**
   * The image type set for capture mode 0, and the only type for which a missing face blocks the
   * upload.
   */
  public static final int ID_CARD_PHOTO = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.yitu_activity_sample_register_result);
    // 获取页面元素句柄
    mImageView = (ImageView) findViewById(R.id.captureImageImageView);
    mTextView = (TextView) findViewById(R.id.captureImageTextView);
    mRetakeButton = (Button) findViewById(R.id.retakeButton);
    mBackButton = (Button) findViewById(R.id.confirmButton);
    mDoLivenessButton = (Button) findViewById(R.id.doLivenessButton);

    // 获取上个页面传递的参数
    Bundle extras = getIntent().getExtras();
    mUsername = extras.getString(SampleRegisterActivity.EXTRA_USERNAME);
    Log.i(TAG, "Username: " + mUsername);
    final int mode = extras.getInt("capture_mode");
    // Only mode 0 maps to type 2. Any other mode is logged, and mImageType keeps its default of 0.
    if (mode == 0) {
      mImageType = 2;
    } else {
      Log.wtf(TAG, "Illegal Capture Mode");
    }
    byte[] imageContent = extras.getByteArray(EXTRA_IMAGE_CONTENT);
    // Decodes the whole byte array; the same bytes are later uploaded unchanged.
    Bitmap image = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
    boolean faceExist = extras.getBoolean(EXTRA_FACE_EXISTS);
    // 在拍摄的照片上画框
    if (faceExist) {
      // Decoded bitmaps are immutable by default, so the outline is drawn on a mutable ARGB_8888
      // copy.
      Bitmap newImage = image.copy(Bitmap.Config.ARGB_8888, true);
      Canvas canvas = new Canvas(newImage);
      Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      int color = Color.BLACK;
      myPaint.setColor(color);
      myPaint.setStyle(Paint.Style.STROKE);
      // The stroke width is 10 bitmap pixels, not dp.
      myPaint.setStrokeWidth(10);
      String face_rect = extras.getString(EXTRA_FACE_RECT);
      // Parses the rectangle string into left, top, right and bottom, the format written by
      // Rect.flattenToString.
      Rect r = Rect.unflattenFromString(face_rect);
      canvas.drawRect(r, myPaint);

      mImageView.setImageBitmap(newImage);
    } else {
      mImageView.setImageBitmap(image);
    }
    // 为三个按钮绑定相关行为
    // 重新拍摄
    mRetakeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(myself(), SampleImageCaptureActivity.class);
        intent.putExtra(SampleRegisterActivity.EXTRA_USERNAME, mUsername);
        // Passes the same mode so the retake uses the same capture mode. finish keeps this result
        // page off the back stack.
        intent.putExtra("capture_mode", mode);
        startActivity(intent);
        finish();
      }
    });
    // 取消当前注册操作
    mBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // 直接启动活体检测
    mDoLivenessButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(myself(), SampleStartActivity.class);
        // The literal "username" key equals SampleRegisterActivity.EXTRA_USERNAME.
        intent.putExtra("username", mUsername);
        startActivity(intent);
        finish();
      }
    });

    // 开始在后台注册用户及图片
    if (mImageType == ID_CARD_PHOTO && !faceExist) {
      // An ID-card photo with no face is never uploaded; only the retake and back buttons are
      // useful then.
      mTextView.setText("证件照中没有人脸, 请重新拍摄");
    } else {
      // The task gets its own copies of the username, type and bytes in its fields, which shadow
      // the activity's fields of the same names.
      UserRegisterAsyncTask registerTask = new UserRegisterAsyncTask(mUsername, mImageType,imageContent);
      registerTask.execute();
    }
  }

  private Activity myself() {
    return this;
  }

  /**
   * 将图片上传到后台数据库的异步任务, 等待ProgressBar(蓝色圆圈)然后显示上传结果
   */
  private class UserRegisterAsyncTask extends AsyncTask<Void, Void, Integer> {
    private ProgressDialog mProgressDialog;
    private String mUsername;
    private int mImageType;
    private byte[] mImageContent;

    UserRegisterAsyncTask(String username, int imageType, byte[] imageContent) {
      mUsername = username;
      mImageType = imageType;
      mImageContent = imageContent;
    }

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before doInBackground. The dialog is indeterminate and not
      // cancelable, so it stays up until onPostExecute dismisses it.
      super.onPreExecute();
      // 初始化ProgressDialog
      mProgressDialog = ProgressDialog.show(SampleRegisterResultActivity.this, "正在注册", "请稍等...", true, false);
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
      // The user record pairs the username with the shared AccessInfo instance.
      UserInfo userInfo = new UserInfo(mUsername, AccessInfo.getInstance());
      SaasClient saasClient = new SaasClient(userInfo);
      // The client's upload endpoint field is overridden before the call.
      saasClient.mURLUploadUserImage = "https://203.0.113.10/face/v1/application/identity_verification/user/upload_database_image";
      // -1 is returned when a timeout or IO error is caught. It matches no specific branch in
      // onPostExecute, so it shows the generic failure text.
      int rtn = -1;
      try {
        rtn = saasClient.uploadUserImage(mImageType, mImageContent);
      } catch (TimeoutException e) {
        LogUtil.e(TAG, "上传登记照片超时", e);
      } catch (IOException e) {
        LogUtil.e(TAG, "无法连接服务器", e);
      }

      return rtn;
    }

    @Override
    protected void onPostExecute(Integer rtn) {
      super.onPostExecute(rtn);

      // 隐藏蓝色圆圈
      mProgressDialog.dismiss();

      // On success, liveness detection is offered and retake is hidden.
      if (rtn == 0) { // 0表示成功
        mTextView.setText("恭喜您上传成功");
        mDoLivenessButton.setVisibility(View.VISIBLE);
        mRetakeButton.setVisibility(View.INVISIBLE);
      } else if(rtn == -6008 || rtn == -4600) {
        mTextView.setText("请上传清晰的照片");
      } else{
        mTextView.setText("抱歉，上传失败");
      }

    }

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Shows the class name on every start, as the registration page does.
    Toast.makeText(this, this.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
  }
}
