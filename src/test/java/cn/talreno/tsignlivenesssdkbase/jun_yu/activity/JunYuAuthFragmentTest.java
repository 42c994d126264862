/*
 * Drives the JunYu liveness fragment under Robolectric by feeding synthetic camera frames through
 * JunYuFrames, then reading the host's counters and the shared CollectInfoInstance singleton. A
 * centred face passes the environment check, which counts one start on the host. After that the
 * hint asks for actions, and JunYuFrames.doActions answers them. Blank frames, off-centre faces
 * and an idle timeout send the flow back to the check. A wrong move ends it without body success.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.activity;

import android.os.Looper;
import android.widget.TextView;

import cn.talreno.tsignlivenesssdkbase.R;
import cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames;
import cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames.Host;
import cn.talreno.tsignlivenesssdkbase.jun_yu.bean.CollectInfoInstance;

import com.junyufr.szt.util.InvokeSoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames.face;
import static cn.talreno.tsignlivenesssdkbase.jun_yu.JunYuFrames.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunYuAuthFragmentTest {
    private Host host;
    private TextView hint;

    @Before
    public void setUp() throws Exception {
        // A fresh host is built for each test, so starts and successes count from zero in every
        // test.
        host = JunYuFrames.host(Host.class);
        hint = host.findViewById(R.id.oliveapp_step_hint_text);
    }

    /** Passes the environment check and has the first action asked. */
    private String toFirstAction() throws Exception {
        // Two centred frames must go in before the hint shows a non-empty prompt; callers treat
        // that prompt as the first asked action.
        feed(host.camera(), face(0.5f, 0.5f));
        feed(host.camera(), face(0.5f, 0.5f));
        String asked = hint.getText().toString();
        assertNotEquals("", asked);
        return asked;
    }

    @Test
    public void goodFramesPassTheEnvironmentCheckAndTheActionsEndInSuccess() throws Exception {
        // A blank frame and a face low in the picture (y 0.9) both leave starts at 0; only the
        // centred face that follows passes the check.
        feed(host.camera(), JunYuFrames.blank());
        feed(host.camera(), face(0.5f, 0.9f));
        assertEquals(0, host.starts);

        feed(host.camera(), face(0.5f, 0.5f));
        assertEquals(1, host.starts);
        // Passing the check stores a selected frame in the singleton, so its buffer is no longer
        // empty.
        assertTrue(CollectInfoInstance.getInstance().getSelBuffer().length > 0);

        JunYuFrames.doActions(host);
        assertEquals(1, host.successes);
        assertTrue(CollectInfoInstance.getInstance().isBodySuccess());
        // After the asked actions succeed, the native library reports three photos taken.
        assertEquals(3, InvokeSoLib.getInstance().getOFPhotoNum());
    }

    @Test
    public void aWrongMoveEndsTheBodyCheckFailed() throws Exception {
        String asked = toFirstAction();
        // Head up and head down are vertical prompts, so the reply moves the face on the other
        // axis (x 0.3 instead of y 0.3, or the reverse), which counts as a wrong move.
        boolean vertical = asked.equals(host.getString(R.string.oliveapp_step_hint_headup))
                || asked.equals(host.getString(R.string.operation_action_downhead));
        feed(host.camera(), vertical ? face(0.3f, 0.5f) : face(0.5f, 0.3f));
        // A wrong move still ends the flow with one success callback; the failure shows only in
        // isBodySuccess.
        assertEquals(1, host.successes);
        assertFalse(CollectInfoInstance.getInstance().isBodySuccess());
    }

    @Test
    public void noFaceAFaceOutOfViewAndATimeoutRestartTheEnvironmentCheck() throws Exception {
        // The null entry marks the timeout case rather than a frame.
        byte[][] troubles = {JunYuFrames.blank(), face(0.05f, 0.5f), null};
        for (int i = 0; i < troubles.length; i++) {
            toFirstAction();
            // Each round passes the check once more, so starts reaches i + 1; three troubles plus
            // the final passing round make 4.
            assertEquals(i + 1, host.starts);
            if (troubles[i] == null) {
                // Advancing the main looper by 11 seconds with no frames lets the asked action
                // time out; the centred frame fed afterwards must still leave the focus hint
                // showing.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
                feed(host.camera(), face(0.5f, 0.5f));
            } else {
                feed(host.camera(), troubles[i]);
            }
            assertEquals(host.getString(R.string.oliveapp_step_hint_focus), hint.getText().toString());
            assertEquals(0, host.successes);
        }
        JunYuFrames.doActions(host);
        assertEquals(4, host.starts);
        assertTrue(CollectInfoInstance.getInstance().isBodySuccess());
    }
}
