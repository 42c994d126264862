/*
 * Shows the result screen of a liveness check. A ViewPager holds the ID photo, the live photo and
 * each best face frame kept by the native InvokeSoLib library, with a row of dots marking the
 * current page. Below it appears either one result line or three per-level compare rows. All data
 * come from the CollectInfoInstance and InvokeSoLib singletons and are read once in onCreate.
 * initViewOnCreate runs first because showPicture and showResult need the views it finds.
 * onDestroy recycles every bitmap the pager held.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.so.NV21PhotoBufParam;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.BmpUtil;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.Check;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.Log;

import com.junyufr.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
    private LinearLayout mContainner;
    private ViewPager mViewPager;
    private TextView mShowImageName;
    private Button mBtnReac;
    private TextView mDetailResul;
    private TextView mDescPoVSId;
    private TextView mDescSelVSBody;
    private TextView mDescSelVSId;
    private LinearLayout tipsBox;
    /**
     * One dot per page, sized iTotalCount + 2 so it lines up index for index with mBitmaps.
     */
    private ImageView[] tips;
    /**
     * Index of the highlighted dot; it starts at 0 to match the dot made current in showPicture.
     */
    private int currentPage = 0;
    private List<Bitmap> mBitmaps;
    /**
     * These scratch objects are reused by the NV21 getPhoto overload, and each call overwrites
     * them.
     */
    private Bitmap mBMPTemp = null;
    private ByteArrayOutputStream mOutStream;
    private YuvImage mYuvImg = null;
    /**
     * Number of best face frames reported by InvokeSoLib. It stays 0 if that library has no
     * instance, which leaves only the two fixed photos.
     */
    private int iTotalCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junyu_activity_detail);
        initViewOnCreate();
        showPicture();
        showResult();
    }
    /**
     * Left empty, since all setup happens in onCreate, which runs before BaseActivity calls these
     * from onStart.
     */
    @Override
    protected void initView()
    {
    }
    @Override
    protected void setListener()
    {
    }
    @Override
    protected void initData() {}
    private void initViewOnCreate() {
        mContainner = (LinearLayout)findViewById(R.id.linear_showimage);
        tipsBox = (LinearLayout) findViewById(R.id.tipsBox);
        // The pager is built in code rather than taken from the layout; showPicture adds it to
        // mContainner.
        mViewPager = new ViewPager(this);
        mShowImageName = (TextView) findViewById(R.id.showimage_name);
        mBtnReac = (Button) findViewById(R.id.re_action);
        mDetailResul = (TextView)findViewById(R.id.detail_result);
        // The single result line and the three level rows start hidden, and showResult reveals
        // whichever applies.
        mDetailResul.setVisibility(View.GONE);
        mDescPoVSId = (TextView)findViewById(R.id.DescPoVSId);
        mDescSelVSBody = (TextView)findViewById(R.id.DescSelVSBody);
        mDescSelVSId = (TextView)findViewById(R.id.DescSelVSId);
        mDescPoVSId.setVisibility(View.GONE);
        mDescSelVSBody.setVisibility(View.GONE);
        mDescSelVSId.setVisibility(View.GONE);
        mBtnReac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    private void showResult()
    {
        // Nothing is shown when CollectInfoInstance has no instance.
        if(CollectInfoInstance.getInstance() != null)
        {
            // The per-level rows appear whenever any of the L1, L2 or L3 info is non-empty.
            // Otherwise only the single result line shows.
            if((Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l1_info())
                    && Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l2_info())
                    && Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l3_info())) == false)
            {
                showCompareInfo();
            } else {
                mDetailResul.setVisibility(View.VISIBLE);
                showDetailResult();
            }
        }
    }
    /**
     * Prefers the text from getStrCompareResult. Only when that is null, empty or the literal
     * "null" does it fall back to a label chosen by getiCompareSucess. Codes -4, -5, -6 and -15
     * each pick a string resource; any other code leaves the text the layout gave the view.
     */
    private void showDetailResult()
    {
        if(CollectInfoInstance.getInstance() != null)
        {
            String info = CollectInfoInstance.getInstance().getStrCompareResult();
            int resultCode = CollectInfoInstance.getInstance().getiCompareSucess();
            if(info != null && !"".equals(info) && !"null".equals(info))
            {
                mDetailResul.setText(info);
            } else {
                if(resultCode == -4)
                {
                    mDetailResul.setText(R.string.label_auth_body_fail);
                } else if(resultCode == -5)
                {
                    mDetailResul.setText(R.string.label_auth_timeout);
                } else if(resultCode == -6)
                {
                    mDetailResul.setText(R.string.label_auth_compare_error);
                } else if(resultCode == -15)
                {
                    mDetailResul.setText(R.string.label_auth_nobestphoto);
                }
            }
        }
    }
    /**
     * Makes all three level rows visible, then styles each one separately. Code 0 gives the
     * success style with its info. A non-zero code with non-empty info gives the error style. A
     * non-zero code with empty info leaves that row visible with its layout text and look.
     */
    private void showCompareInfo()
    {
        if(CollectInfoInstance.getInstance() != null)
        {
            mDescPoVSId.setVisibility(View.VISIBLE);
            mDescSelVSBody.setVisibility(View.VISIBLE);
            mDescSelVSId.setVisibility(View.VISIBLE);
            if(CollectInfoInstance.getInstance().getResponse_l1_code() == 0)
            {
                setTxtStyle(mDescPoVSId,true);
                mDescPoVSId.setText("L1："+CollectInfoInstance.getInstance().getResponse_l1_info());
            }
            else if(!Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l1_info()))
            {
                setTxtStyle(mDescPoVSId,false);
                mDescPoVSId.setText("L1："+CollectInfoInstance.getInstance().getResponse_l1_info());
            }
            if(CollectInfoInstance.getInstance().getResponse_l2_code() == 0)
            {
                setTxtStyle(mDescSelVSBody,true);
                mDescSelVSBody.setText("L2："+CollectInfoInstance.getInstance().getResponse_l2_info());
            }
            else if(!Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l2_info()))
            {
                setTxtStyle(mDescSelVSBody,false);
                mDescSelVSBody.setText("L2："+CollectInfoInstance.getInstance().getResponse_l2_info());
            }
            if(CollectInfoInstance.getInstance().getResponse_l3_code() == 0)
            {
                setTxtStyle(mDescSelVSId,true);
                mDescSelVSId.setText("L3: "+CollectInfoInstance.getInstance().getResponse_l3_info());
            }
            else if(!Check.IsStringNULL(CollectInfoInstance.getInstance().getResponse_l3_info()))
            {
                setTxtStyle(mDescSelVSId,false);
                mDescSelVSId.setText("L3: "+CollectInfoInstance.getInstance().getResponse_l3_info());
            }
        }
    }
    /**
     * Loads the drawable through the application's resources.
     */
    private Drawable getdrawable(int source)
    {
        Resources res=getApplication().getResources();
        Drawable drawable=res.getDrawable(source);
        return  drawable;
    }
    private  void setTxtLeftDrawable(TextView textView,int source)
    {
        Drawable drawable = getdrawable(source);
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable gets bounds at
        // its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables( drawable,null, null, null);
    }
    private void setTxtStyle(TextView textView,boolean bRightStyle)
    {
        if(bRightStyle)
        {
            setTxtLeftDrawable(textView,R.drawable.junyu_right_bg);
            textView.setBackgroundDrawable(getdrawable(R.drawable.junyu_compare_right_bg));
            textView.setTextColor(getResources().getColor(R.color.desc_right));
        } else {
            setTxtLeftDrawable(textView,R.drawable.junyu_erro_bg);
            textView.setBackgroundDrawable(getdrawable(R.drawable.junyu_compare_erro_bg));
            textView.setTextColor(getResources().getColor(R.color.desc_erro));
        }
        // Padding is set after the background because setting a background can replace the view's
        // padding with the drawable's own; the values are raw pixels.
        textView.setPadding(10, 10, 10, 10);
    }
    /**
     * Builds the pages in a fixed order: index 0 is the ID photo, 1 is the live photo, and face
     * frames 0 to iTotalCount - 1 follow from page 2. With iTotalCount 3 there are 5 pages and 5
     * dots, and selecting page 4 titles it 活体检测3.
     */
    private void showPicture() {
        if(InvokeSoLib.getInstance() != null)
        {
            iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
            Log.i("最优人脸照片数量:"+iTotalCount);
        }
        //屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //图片显示容器控件的高度设置
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(dm.widthPixels,dm.heightPixels *2/5));
        mContainner.setLayoutParams(params2);
        mContainner.addView(mViewPager);
        // onPageSelected indexes this array by page, and it holds titles for the two fixed photos
        // plus three face frames; later face frames are titled by their number the same way.
        final String[] imagenames = {"证件照", "现场照","活体检测1","活体检测2","活体检测3"};
        // The first title is set by hand because ViewPager does not call onPageSelected for the
        // initial page.
        mShowImageName.setText(imagenames[0]);
        tips = new ImageView[iTotalCount+2];
        //控制当前页符号
        for (int i = 0; i < tips.length; i++) {
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            img.setLayoutParams(params1);
            tips[i] = img;
            // Only the first dot starts as current, matching page 0, which is shown first.
            if (i == 0) {
                img.setBackgroundResource(R.drawable.junyu_dot_now);
            } else {
                img.setBackgroundResource(R.drawable.junyu_dot_def);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 8;
            params.rightMargin = 8;
            tipsBox.addView(img, params);
        }
        mBitmaps = new ArrayList<>();
        mBitmaps.add(getPhoto(0));
        mBitmaps.add(getPhoto(1));
        // A frame with no buffer adds null, which keeps page indexes aligned with the dots; its
        // page then shows an empty ImageView.
        for(int i=0;i<iTotalCount;i++)
        {
            NV21PhotoBufParam outImgParam=new NV21PhotoBufParam();
            mBitmaps.add(getPhoto(outImgParam,i));
        }
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mBitmaps.size();
            }
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return arg0 == arg1;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //图片显示组件
                ImageView im = new ImageView(DetailActivity.this);
                im.setImageBitmap(mBitmaps.get(position));
                container.addView(im);
                return im;
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old dot is reset before currentPage moves, so exactly one dot stays
                // highlighted.
                tips[currentPage].setBackgroundResource(R.drawable.junyu_dot_def);
                currentPage = position;
                tips[position].setBackgroundResource(R.drawable.junyu_dot_now);
                mShowImageName.setText(position < imagenames.length ? imagenames[position] : "活体检测" + (position - 1));
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Type 0 reads the front ID image and type 1 the live image, both as encoded bytes for
     * BitmapFactory. Any other type, or a missing CollectInfoInstance, falls back to the
     * junyu_warn drawable. The result passes through BmpUtil.getScaleBitmap with 640.
     */
    private Bitmap getPhoto(int type) {
        byte[] data = null;
        if (CollectInfoInstance.getInstance() != null) {
            if (type == 0) {
                data = CollectInfoInstance.getInstance().getFrontId();
            } else if (type == 1) {
                data = CollectInfoInstance.getInstance().getSelBuffer();
            }
        }
        Bitmap bitmap ;
        if(data ==null)
         bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.junyu_warn);
        else
             bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return BmpUtil.getScaleBitmap(bitmap, 640, false);
    }
    /**
     * Asks InvokeSoLib to fill outParam with frame iIndex as an NV21 buffer plus its width and
     * height, then converts it. The buffer is compressed to JPEG at quality 100, decoded back to a
     * Bitmap, rotated 90 degrees counter-clockwise and shrunk so its new width is at most 240. For
     * a 480 x 640 frame, 640 exceeds 240, so the scale is 0.375 and the result is 240 x 180.
     */
    private Bitmap getPhoto(NV21PhotoBufParam outParam,int iIndex)
    {
        if(InvokeSoLib.getInstance() != null)
        {
            InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
        }
        // With no buffer, null is returned, so a missing frame shows no picture.
        mBMPTemp = null;
        if (outParam.FeatureBuf != null)
        {
            mOutStream = new ByteArrayOutputStream();
            // YuvImage is the platform route from NV21 to a compressed image; the null strides
            // make it use the default row layout for that width.
            mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
            mOutStream.reset();
            mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
            mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
            //显示旋转
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            //显示缩放
            float iWidth= mBMPTemp.getHeight();
            if(iWidth>240)
            {
                float scale = 240 /iWidth;
                matrix.postScale(scale,scale);
            }
            // Filtering is on so the downscale is smoothed.
            mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(),matrix, true);
        }
        return mBMPTemp;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each non-null page bitmap is released here, and none of them may be drawn afterwards.
        for (int i = 0; i < mBitmaps.size(); i++) {
            if(mBitmaps.get(i) != null)
            {
                mBitmaps.get(i).recycle();
            }
        }
    }
}
