/*
 * Collects a username, checks it, and then switches between two layouts inside the same activity:
 * the username form and a chooser for the photo type. The next-step button checks the name and
 * swaps the form for the chooser. The ID-card button checks the name again and starts the capture
 * activity, passing the username and capture mode 1 as extras. mUsername is shared state:
 * checkUsername writes it and the capture listener reads it. The back key goes from the chooser
 * back to the form, or closes the page when the form is showing.
 */
package cn.talreno.tsignlivenesssdkbase.yi_tu.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talreno.tsignlivenesssdkbase.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户注册页面, 使用用户名作为参数
 */
public class SampleRegisterActivity extends Activity {

  public static final String TAG = SampleRegisterActivity.class.getSimpleName();


  /** 页面跳转intent extra中的用户名 键值 */
  public static final String EXTRA_USERNAME = "username";
  private TextView mUsernameTextView;

  /** 填写用户名的输入框 */
  private EditText mUsernameEditText;
  /** 进行下一步的按钮 */
  private Button mNextStepButton;
  /** 选择身份证*/
  private Button mIdCard;
  /** 用户名注册的布局 */
  private RelativeLayout mRegisterLayout;
  /** 选择哪种照片的布局 */
  private LinearLayout mChooseImageTypeLayout;
  /** 输入的用户名 */
  private String mUsername;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be inflated before the findViewById calls below, or they would return null.
    setContentView(R.layout.yitu_activity_sample_register);

    // 获取页面元素句柄
    mRegisterLayout = (RelativeLayout) findViewById(R.id.userRegisterLayout);
    mChooseImageTypeLayout = (LinearLayout) findViewById(R.id.chooseImageTypeLayout);

    mUsernameTextView = (TextView) findViewById(R.id.usernameTextView);
    mUsernameEditText = (EditText) findViewById(R.id.usernameEditText);
    mNextStepButton = (Button) findViewById(R.id.nextStepButton);
    mIdCard = (Button) findViewById(R.id.IDcard);

    // 设置输入框内容跟布局格式
    mUsernameEditText.setPadding(dip2px(this, 100f), 0, 0, 0);
    // 设置按钮点击回调
    mNextStepButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (checkUsername()) {  // 检测用户名合法之后进行下一步: 显示选择输入图片类型页面
          showChooseImageTypePage();
        }
      }
    });

    // This button passes capture mode 1 to the capture page; its listener re-reads the edit text,
    // so it never sends a stale name.
    mIdCard.setOnClickListener(new CaptureImageListener(1));


    // 显示注册首页
    showRegisterPage();
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  private int dip2px(Context context, float dpValue) {
    // density is pixels per dp. With density 2.0, 100dp gives 100*2+0.5=200.5, truncated to 200.
    // With density 1.5, 33dp gives 49.5+0.5=50, so the added 0.5 rounds to the nearest pixel
    // instead of truncating down.
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * 检测用户输入的用户名是否合法, 输入的用户名总会储存到私有变量mUsername
   * @return 如果正确, 返回true; 否则返回false
   */
  private boolean checkUsername() {
    // The text is read on every call, so mUsername holds the latest input even when the checks
    // fail.
    mUsername = mUsernameEditText.getText().toString();
    if (mUsername.isEmpty()) {   // 禁止空用户名
      Toast.makeText(myself(),
              getResources().getString(R.string.oliveapp_error_empty_username),
              Toast.LENGTH_SHORT).show();
    } else if (mUsername.length() > 80) { // 禁止超长的用户名
      Toast.makeText(myself(),
              getResources().getString(R.string.oliveapp_error_too_long_username),
              Toast.LENGTH_SHORT).show();
    } else {  // 判断是否符合用户名要求
      // Only ASCII letters, digits and underscore are allowed, with a minimum of 3. "ab" passes
      // the first two checks but fails here with the invalid-name message. "user-01" fails because
      // of the hyphen. "user_01" passes.
      Pattern r = Pattern.compile("^[A-Za-z0-9_]{3,80}$");
      Matcher m = r.matcher(mUsername);
      if (!m.matches()) {
        Toast.makeText(myself(),
                getResources().getString(R.string.oliveapp_error_invalid_username),
                Toast.LENGTH_SHORT).show();
      } else {
        return true;
      }
    }

    // Reached from each error branch after its toast has been shown.
    return false;
  }

  /**
   * 显示注册首页
   */
  private void showRegisterPage() {
    // onBackPressed decides what to do from these visibilities, so every page switch must go
    // through the two show methods.
    mChooseImageTypeLayout.setVisibility(View.INVISIBLE);
    mRegisterLayout.setVisibility(View.VISIBLE);
  }

  /**
   * 显示注册页面, 选取图片类型
   */
  private void showChooseImageTypePage() {
    // 隐藏键盘
    View focusView = this.getCurrentFocus();
    // getCurrentFocus returns null when no view holds focus; the keyboard is hidden only when
    // there is a focused window token.
    if (focusView != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    mChooseImageTypeLayout.setVisibility(View.VISIBLE);
    mRegisterLayout.setVisibility(View.INVISIBLE);
  }

  /**
   * Returns the outer activity so anonymous and inner listeners can use it as the Context.
   */
  private Activity myself() {
    return this;
  }
  /**
   * 返回键: 在选择图片类型页面时回到注册首页, 在注册首页时关闭页面
   */
  @Override
  public void onBackPressed() {
    // If neither layout is visible, the back key does nothing.
    if (mChooseImageTypeLayout.getVisibility() == View.VISIBLE) {
      showRegisterPage();
    } else if (mRegisterLayout.getVisibility() == View.VISIBLE) {
      finish();
    }
  }

  /**
   * 拍摄登记照时的button监听器
   */
  private class CaptureImageListener implements View.OnClickListener {
    private int mCaptureType;
    /**
     * @param captureMode 传给拍摄页面的拍摄模式
     */
    public CaptureImageListener(int captureMode) {
      // The mode is sent under the "capture_mode" extra. The result page reads the same literal
      // key.
      mCaptureType = captureMode;
    }

    @Override
    public void onClick(View v) {
      // With an invalid name, a toast is shown and no activity starts.
      if (checkUsername()) {
        Intent intent = new Intent(myself(), SampleImageCaptureActivity.class);
        intent.putExtra(EXTRA_USERNAME, mUsername);
        intent.putExtra("capture_mode", mCaptureType);
        startActivity(intent);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The class name is shown each time the page becomes visible, including when the user returns
    // from capture.
    Toast.makeText(this, this.getClass().getSimpleName(), Toast.LENGTH_LONG).show();
  }

}
