/*
 * Base for the liveness screens. It keeps the screen on, creates the CollectInfoInstance and
 * SaveTestPhotoInstance singletons when they are missing, forces portrait on each resume, and
 * fades between the activities it starts. Subclasses fill in initView, setListener and initData.
 * onStart calls them once per instance, after initBaseView.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.instance.SaveTestPhotoInstance;

public abstract class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName() + ":zhaobf";

	/**
	 * Static, so one debounce window is shared by every screen built on this class.
	 */
	private static long lastClickTime;

	private boolean mInitBaseItem = false;
	protected TextView mTitleText;
	protected LinearLayout mTitleLlRight;
	protected TextView mTitleNext;

	protected ImageView mTitlePrev;
	protected ImageView mTitleIvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (CollectInfoInstance.getInstance() == null) {
			CollectInfoInstance.getInstance(this);
		}
		if (SaveTestPhotoInstance.getInstance() == null) {
			SaveTestPhotoInstance.getInstance(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置竖屏
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 防止快速点击
	/*
	 * 点击事件防抖处理, 必须在每个点击事件中的第一行调用,
	 * 如果是点击1000ms内发生的第一次点击事件, 返回false保持程序往后执行,
	 * 如果是1000ms内不是第一次点击则返回true, 终止程序往后执行
	 */
	public synchronized static boolean isFastClick() {

		// A click moves lastClickTime only when it is let through, so repeated fast clicks never
		// extend the window. Clicks at 5000, 5600 and 6000 ms return false, true and false,
		// because 6000 - 5000 is not under 1000.
		boolean isFastClick = false;
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastClickTime < 1000) {
			isFastClick = true;
		} else {
			lastClickTime = nowTime;
			isFastClick = false;
		}
		return isFastClick;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The flag stops later onStart calls, such as a return from the background, from
		// rebuilding views and listeners.
		if (mInitBaseItem == false) {
			mInitBaseItem = true;

			initBaseView();

			initView();

			setListener();

			initData();
		}
	}

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void setListener();

	protected void initBaseView() {

		// Only a title back button that is already assigned when onStart first runs gets the back
		// handler.
		if (mTitlePrev != null) {
			mTitlePrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The fade applies to every startActivity(Intent) made through this activity.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
