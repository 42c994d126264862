/*
 * These tests check DetailActivity's photo pager, its dot indicators and its result lines, all
 * built from the shared CollectInfoInstance and the best frames held by InvokeSoLib. setUp resets
 * those shared instances, so each test starts empty. The pager test first fills them by running a
 * full body check through JunYuFrames.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;
import cn.talreno.tsignlivenesssdkbase.jun_yu.util.BmpUtil;

import com.junyufr.szt.util.InvokeSoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private CollectInfoInstance info;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so that getInstance(context) creates a fresh instance instead of
        // returning one left by an earlier test.
        JunYuFrames.reset();
        info = CollectInfoInstance.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Drawables from one resource share a ConstantState, so assertSame on it shows which dot
     * resource a view's background came from.
     */
    private static Drawable.ConstantState state(View v) {
        return v.getBackground().getConstantState();
    }

    @Test
    public void thePagerShowsTheIdPhotoTheSceneAndTheBestFramesWithOneDotEach() throws Exception {
        JunYuFrames.Host host = JunYuFrames.host(JunYuFrames.Host.class);
        JunYuFrames.feed(host.camera(), JunYuFrames.face(0.5f, 0.5f));
        JunYuFrames.doActions(host);
        // The front id image is set after the body check, so the pager has an id photo page.
        CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((LinearLayout) detail.findViewById(R.id.linear_showimage)).getChildAt(0);
        LinearLayout dots = detail.findViewById(R.id.tipsBox);
        TextView name = detail.findViewById(R.id.showimage_name);
        // Five pages: the id photo, the scene and three best frames, with one dot per page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals("证件照", name.getText().toString());
        Drawable.ConstantState now = detail.getResources().getDrawable(R.drawable.junyu_dot_now).getConstantState();
        Drawable.ConstantState def = detail.getResources().getDrawable(R.drawable.junyu_dot_def).getConstantState();
        // On opening, the first dot is the current one.
        assertSame(now, state(dots.getChildAt(0)));

        pager.setCurrentItem(2);
        // Page 2 is the first best frame, titled "活体检测1"; best-frame titles number from page index
        // minus one, so page 5 becomes "活体检测4".
        assertEquals("活体检测1", name.getText().toString());
        assertSame(def, state(dots.getChildAt(0)));
        assertSame(now, state(dots.getChildAt(2)));
        // The last page (index 4) still gets an image, so every best frame is shown.
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 4);
        assertNotNull(page.getDrawable());

        // A fourth best frame from the native library gets a sixth page, titled like the others.
        List<byte[]> frames = ReflectionHelpers.getField(InvokeSoLib.getInstance(), "mPhotos");
        frames.add(frames.get(0));
        detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        pager = (ViewPager) ((LinearLayout) detail.findViewById(R.id.linear_showimage)).getChildAt(0);
        name = detail.findViewById(R.id.showimage_name);
        pager.setCurrentItem(5);
        assertEquals("活体检测4", name.getText().toString());
    }

    @Test
    public void withoutCompareRowsTheResultLineTellsTheCodeOrTheServerText() {
        // Each failure code pairs with the label expected when there are no compare rows; the
        // second-level description row stays hidden.
        int[] codes = {-4, -5, -6, -15};
        int[] texts = {R.string.label_auth_body_fail, R.string.label_auth_timeout, R.string.label_auth_compare_error,
                R.string.label_auth_nobestphoto};
        for (int i = 0; i < codes.length; i++) {
            // Only the first case passes the text "null"; the test expects it shown like the null
            // text of the other cases, as the code's label.
            info.setCompareResult(codes[i], i == 0 ? "null" : null);
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
            TextView result = detail.findViewById(R.id.detail_result);
            assertEquals(View.VISIBLE, result.getVisibility());
            assertEquals(detail.getString(texts[i]), result.getText().toString());
            assertEquals(View.GONE, detail.findViewById(R.id.DescSelVSBody).getVisibility());
        }
        // When a real server text is given for -6, the result line shows that text instead of the
        // label.
        info.setCompareResult(-6, "人脸比对不通过");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertEquals("人脸比对不通过", ((TextView) detail.findViewById(R.id.detail_result)).getText().toString());
    }

    @Test
    public void theCompareRowsShowEachLevelPassedOrFailed() {
        // Codes 0 pass and 1001 fails: the rows show prefixed texts, the single result line is
        // hidden, and color marks each level passed (desc_right) or failed (desc_erro).
        info.setResponse_l1(0, "公安照与证件照一致");
        info.setResponse_l2(0, "现场照与活体照一致");
        info.setResponse_l3(1001, "现场照与证件照不一致");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        TextView l1 = detail.findViewById(R.id.DescPoVSId), l3 = detail.findViewById(R.id.DescSelVSId);
        assertEquals(View.GONE, detail.findViewById(R.id.detail_result).getVisibility());
        assertEquals("L1：公安照与证件照一致", l1.getText().toString());
        assertEquals("L2：现场照与活体照一致", ((TextView) detail.findViewById(R.id.DescSelVSBody)).getText().toString());
        assertEquals("L3: 现场照与证件照不一致", l3.getText().toString());
        assertEquals(detail.getResources().getColor(R.color.desc_right), l1.getCurrentTextColor());
        assertEquals(detail.getResources().getColor(R.color.desc_erro), l3.getCurrentTextColor());
    }
}
