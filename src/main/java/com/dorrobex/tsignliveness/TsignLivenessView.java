/*
 * Full-screen form that shows the name and ID number from face auth and collects a bank card and
 * mobile number. Pressing query sends all four values to the IControlTsign owner and asks it to
 * start the countdown. The owner then drives the button's label and enabled state through
 * startDownCount and endDownCount.
 */
package com.dorrobex.tsignliveness;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

public class TsignLivenessView extends FrameLayout {

    private Button btnQuery;
    /**
     * Copied from the face auth JSON in the constructor. optString yields an empty string when a
     * key is absent.
     */
    private String etNameData = null;
    private String etIdNoData = null;
    private EditText tvBankcard;
    private EditText tvMobile;
    private IControlTsign mControl;
    /**
     * True when the host page is immersive, so the top bar must extend under the status bar.
     */
    private boolean mIsStatusBar;

    public TsignLivenessView(Context context, JSONObject jsonObject, IControlTsign control, boolean statusBar) {
        super(context);
        etNameData = jsonObject.optString("name");
        etIdNoData = jsonObject.optString("idNo");
        mControl = control;
        mIsStatusBar = statusBar;
        initVideoView(context);
    }

    private void initVideoView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View videoView = inflater.inflate(R.layout.tsign_liveness_layout, null);
        addView(videoView);
        // The top bar is 40dp plus the status bar height when immersive, and the extra stays 0 if
        // that resource is not found. For example, 40dp at density 3 is 120px, and adding a 72px
        // status bar gives 192px.
        int top = 0;
        if(mIsStatusBar){
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                top = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        RelativeLayout topView = (RelativeLayout) videoView.findViewById(R.id.app_video_top_view);
        // The cast assumes the top view's parent in the inflated layout is a LinearLayout.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        topParams.height = UZUtility.dipToPix(40) + top;
        topView.setLayoutParams(topParams);

        ImageView backBtn = (ImageView) findViewById(R.id.ivHistoryHref);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControl.onBackBtn();
            }
        });

        TextView etName = (TextView) findViewById(R.id.etName);
        etName.setText(etNameData);

        TextView etIdNo = (TextView) findViewById(R.id.etIdNo);
        etIdNo.setText(etIdNoData);

        tvBankcard = (EditText) findViewById(R.id.tvBankcard);

        tvMobile = (EditText) findViewById(R.id.tvMobile);

        btnQuery = (Button) findViewById(R.id.btn_query);
        btnQuery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are name, idno, bankcard and mobile. Note the lower-case idno here,
                // unlike the idNo key read in the constructor.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("name",etNameData);
                    ret.put("idno",etIdNoData);
                    ret.put("bankcard",tvBankcard.getText());
                    ret.put("mobile",tvMobile.getText());
                } catch (Exception e) {
                }
                // Data is sent before the countdown starts, so the QueryData event reaches script
                // before the first CountDown event.
                mControl.sendQueryData(ret);
                mControl.startDownCount();
            }
        });
    }

    /**
     * Called on each tick. It disables the button and shows the remaining seconds through a
     * formatted string resource.
     */
    public void startDownCount(int time){
        btnQuery.setEnabled(false);
        btnQuery.setText(getContext().getString(R.string.tsign_liveness_count, time));
    }

    /**
     * Called when the count reaches 0. It re-enables querying and restores the original button
     * label.
     */
    public void endDownCount(){
        btnQuery.setEnabled(true);
        btnQuery.setText(R.string.tsign_liveness_query);
    }

}
