import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames;
import cn.talreno.tsignlivenesssdkbase.jun_yu.activity.DetailActivity;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * A host activity implementing IJunYuLivenessListener holds JunYuAuthFragment; on success() it
 * opens DetailActivity. Faces are 640x480 NV21 frames (a bright oval on a dark ground, see
 * JunYuFrames) handed to the camera's preview callback: the host moves the face as the hint text
 * asks. Prints each callback and what the detail screen shows. Run:
 * mvn -q -DbuildDir=/tmp/build-example test -Dtest=JunYuLivenessExample
 */
@RunWith(RobolectricTestRunner.class)
public class JunYuLivenessExample {

    public static class Host extends JunYuFrames.Host {
        @Override
        public void start() {
            super.start();
            System.out.println("start(): environment check passed, body check begins");
        }

        @Override
        public void success() {
            super.success();
            System.out.println("success(): isBodySuccess=" + CollectInfoInstance.getInstance().isBodySuccess()
                    + ", selfie " + CollectInfoInstance.getInstance().getSelBuffer().length + " bytes");
            startActivity(new Intent(this, DetailActivity.class));
        }
    }

    @Test
    public void run() throws Exception {
        Host host = JunYuFrames.host(Host.class);
        TextView hint = host.findViewById(R.id.oliveapp_step_hint_text);
        System.out.println("hint: " + hint.getText());
        JunYuFrames.feed(host.camera(), JunYuFrames.blank());
        System.out.println("nobody in front of the camera: starts=" + host.starts);
        JunYuFrames.feed(host.camera(), JunYuFrames.face(0.5f, 0.5f));
        JunYuFrames.feed(host.camera(), JunYuFrames.face(0.5f, 0.5f));
        System.out.println("hint: " + hint.getText());
        JunYuFrames.doActions(host);

        Intent intent = shadowOf(host).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((LinearLayout) detail.findViewById(R.id.linear_showimage)).getChildAt(0);
        System.out.println("DetailActivity: " + pager.getAdapter().getCount() + " pages, "
                + ((LinearLayout) detail.findViewById(R.id.tipsBox)).getChildCount() + " dots, first: "
                + ((TextView) detail.findViewById(R.id.showimage_name)).getText());
    }
}
