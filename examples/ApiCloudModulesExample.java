/*
 * Drives four module classes through one JUnit test under Robolectric, all sharing the page and
 * host activity set at the start of run(). Each module method is called through call(), which
 * wraps JSON params in a UZModuleContext whose callback prints the answer and raises the shared
 * callbacks counter; waiting calls block until that counter rises. The run keeps a fixed order:
 * screen recording (permissions, capture grant, service, floating button), then the card and live
 * modules (network auth, screens, file and base64 conversion), then TsignLivenessModule against
 * StandInServer with PreviewCamera frames. open() turns the host's last started intent into a
 * running activity so each screen can be driven.
 */
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorrobex.record.R;
import com.dorrobex.record.ScreenRecordModule;
import com.dorrobex.record.ScreenRecordService;
import com.dorrobex.tsignliveness.TsignLivenessModule;
import com.sv.faceidcard.IDCardScanActivity;
import com.sv.faceidcard.UZSVFaceIDCardModule;
import com.sv.faceidlive.LivenessActivity;
import com.sv.faceidlive.UZSVFaceIDLiveModule;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;
import testutil.CardCamera;
import testutil.PreviewCamera;
import testutil.Sdk;
import testutil.Uz;

import static org.robolectric.Shadows.shadowOf;

/**
 * The APICloud modules under the engine stand-in: a UZAppActivity page makes each module, calls its
 * jsmethod_* with JSON parameters, and prints every callback. TsignLivenessModule runs against the
 * stand-in server; its camera sees a card image (a JPEG followed by the recogniser's "[IDCARD]" block of
 * key=value fields), then face frames (NV21, light and dark rows swapped between frames). Run:
 * mvn -q -DbuildDir=/tmp/build-example test -Dtest=ApiCloudModulesExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewCamera.class)
public class ApiCloudModulesExample {

    /**
     * Set once at the start of run() and read by call(), answerScreen() and open(); host is the
     * page's context cast to UZAppActivity.
     */
    private UZWebView page;
    private UZAppActivity host;
    /**
     * Counts every callback any module makes; call() and run() compare it against a value read
     * before the call to tell that a new callback has arrived.
     */
    private final AtomicInteger callbacks = new AtomicInteger();

    /** Calls a jsmethod_* with params and waits for its first callback if wait. */
    private void call(String name, Consumer<UZModuleContext> method, String params, boolean wait) throws Exception {
        System.out.println(">> " + name + " " + params);
        // Read before the method runs, so a callback that fires synchronously inside accept still
        // counts as a rise over before.
        int before = callbacks.get();
        // The (ret, err) lambda is the module's callback: a null err prints a success line with
        // ret, otherwise both err and ret are printed.
        method.accept(new UZModuleContext(page, new JSONObject(params), (ret, err) -> {
            callbacks.incrementAndGet();
            System.out.println("<< " + name + (err == null ? " success " + ret : " error " + err + " ret " + ret));
        }));
        // With wait false the call returns at once; it is used where the answer only comes later,
        // after a screen is answered or an event fires.
        if (wait) {
            // Any callback after before ends the wait, whichever module or call made it.
            Sdk.waitFor(() -> callbacks.get() > before);
        }
    }

    /** The screen the module opened answers, as the user leaves it (no licence: it closes at once). */
    private void answerScreen(Class<? extends Activity> screen) {
        System.out.println("   " + screen.getSimpleName() + " opens and, with no licence, closes at once");
        Uz.answerScreen(page, screen);
    }

    @Test
    public void run() throws Exception {
        page = Uz.page();
        host = (UZAppActivity) page.getContext();

        System.out.println("== ScreenRecordModule");
        ScreenRecordModule record = new ScreenRecordModule(page);
        // Not waited on, since its callback only comes with later recording events.
        call("addEventListener", record::jsmethod_addEventListener, "{}", false);
        // This first call runs before any permission is granted; the same call is repeated below
        // after granting, so both answers are printed.
        call("startRecordService", record::jsmethod_startRecordService, "{\"path\":\"fs://videos\",\"isShowBtn\":true}", true);
        System.out.println("   the user grants storage and audio permissions");
        // Granting on the application's shadow makes later permission checks by the module pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        call("startRecordService", record::jsmethod_startRecordService, "{\"path\":\"fs://videos\",\"isShowBtn\":true}", true);
        System.out.println("   the user allows the screen capture; the system starts the service");
        // The module asked the host for an activity result; this takes that request so its intent
        // can be answered.
        ShadowActivity.IntentForResult capture = shadowOf(host).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the data from Uz.captureGrant() to the host, as if the user
        // allowed capture.
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, Uz.captureGrant());
        // Robolectric only records the started service; it is built and started by hand on the
        // next line so startRecord has a live service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1);
        call("startRecord", record::jsmethod_startRecord, "{}", true);
        call("stopRecord", record::jsmethod_stopRecord, "{}", true);
        System.out.println("   the user taps the floating button twice");
        // The floating button's window is taken to be the last view added to the window manager;
        // iv_record is looked up inside it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        View button = windows.get(windows.size() - 1).findViewById(R.id.iv_record);
        // Two clicks toggle the button twice, and each click's callback is printed through the
        // listener added earlier.
        button.performClick();
        button.performClick();
        call("stopRecordService", record::jsmethod_stopRecordService, "{}", true);
        // The service is destroyed after stopRecordService so the next startRecord runs with no
        // service alive.
        service.destroy();
        call("startRecord", record::jsmethod_startRecord, "{}", true);

        System.out.println("== UZSVFaceIDCardModule");
        UZSVFaceIDCardModule card = new UZSVFaceIDCardModule(page);
        call("netAuth", card::jsmethod_netAuth, "{}", true);
        // Not waited on: the answer comes after the scan screen, which answerScreen closes next.
        call("cardinfo", card::jsmethod_cardinfo, "{\"side\":0,\"imgtype\":\"file\"}", false);
        answerScreen(IDCardScanActivity.class);
        makePhoto(card);
        call("filetobase64", card::jsmethod_filetobase64, "{\"path\":\"fs://photo.jpg\"}", true);
        // A path with no file behind it, so its answer is printed next to the one for the real
        // file.
        call("filetobase64", card::jsmethod_filetobase64, "{\"path\":\"fs://missing.jpg\"}", true);
        call("base64tofile", card::jsmethod_base64tofile, "{\"filename\":\"card.jpg\",\"base64\":\"/9j/2Q==\"}", true);
        // A filename with a parent-directory part, passed as given to base64tofile.
        call("base64tofile", card::jsmethod_base64tofile, "{\"filename\":\"../x\",\"base64\":\"/9j/2Q==\"}", true);

        System.out.println("== UZSVFaceIDLiveModule");
        UZSVFaceIDLiveModule live = new UZSVFaceIDLiveModule(page);
        call("netAuth", live::jsmethod_netAuth, "{}", true);
        call("liveinfo", live::jsmethod_liveinfo, "{\"imgtype\":\"base64\"}", false);
        answerScreen(LivenessActivity.class);
        // Empty params, with no path key at all.
        call("filetobase64", live::jsmethod_filetobase64, "{}", true);
        call("base64tofile", live::jsmethod_base64tofile, "{\"filename\":\"face.jpg\",\"base64\":\"/9j/2Q==\"}", true);
        // No base64 key, only a filename.
        call("base64tofile", live::jsmethod_base64tofile, "{\"filename\":\"face.jpg\"}", true);

        System.out.println("== TsignLivenessModule (stand-in server; the camera sees a card image, then face frames)");
        while (shadowOf(host).getNextStartedActivity() != null) ;
        Sdk.reset();
        // Started with the same project id and secret that the openFaceAuth params below carry.
        StandInServer server = StandInServer.start(Sdk.PROJECT_ID, Sdk.PROJECT_SECRET);
        PreviewCamera.addCameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TsignLivenessModule tsign = new TsignLivenessModule(page);
        call("addEventListener", tsign::jsmethod_addEventListener, "{}", false);
        // Only projectId is passed, with no secret key, and the call waits for its answer.
        call("openFaceAuth", tsign::jsmethod_openFaceAuth, "{\"projectId\":\"" + Sdk.PROJECT_ID + "\"}", true);
        // The full params (the key is spelt projectSecert as the module reads it) open screens, so
        // there is nothing to wait for here.
        call("openFaceAuth", tsign::jsmethod_openFaceAuth, "{\"projectId\":\"" + Sdk.PROJECT_ID + "\",\"projectSecert\":\""
                + Sdk.PROJECT_SECRET + "\",\"isNeedBackIdCard\":false,\"preName\":\"张三\"}", false);
        // Each open() builds the next screen the host started, in the order the module starts
        // them.
        open();
        System.out.println("   the camera sees the card's front");
        PreviewCamera.frame(CardCamera.front("张三", "11010519491231002X"));
        // The card screen's btn_start is pressed once the front frame has been seen.
        open().findViewById(cn.talreno.esign.tsignlivenesssdk.R.id.btn_start).performClick();
        open();
        System.out.println("   the camera sees a face that moves three times");
        PreviewCamera.movingFace();
        open();
        // The result dialog shows after the face steps; before is read before the click so the
        // callback it causes is the one awaited.
        Sdk.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        int before = callbacks.get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Sdk.waitFor(() -> callbacks.get() > before);
        System.out.println("   the four-elements page: the user types bank card and mobile, queries, waits 3 s and goes back");
        ((EditText) host.findViewById(com.dorrobex.tsignliveness.R.id.tvBankcard)).setText("6222020200112233445");
        ((EditText) host.findViewById(com.dorrobex.tsignliveness.R.id.tvMobile)).setText("13800138000");
        host.findViewById(com.dorrobex.tsignliveness.R.id.btn_query).performClick();
        // Advances the main looper's clock by three seconds so work posted with a delay after the
        // query runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        host.findViewById(com.dorrobex.tsignliveness.R.id.ivHistoryHref).performClick();
        // Closes the liveness page through the module and waits for its answer before the server
        // stops.
        call("closeLivenessPage", tsign::jsmethod_closeLivenessPage, "{}", true);
        server.stop();
    }

    /** Shows the screen the host started last. */
    @SuppressWarnings("unchecked")
    private Activity open() throws Exception {
        // peek does not consume the intent, so the next line still gets it.
        Sdk.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println("   -> " + intent.getComponent().getShortClassName());
        // Class.forName returns Class<?>, hence the unchecked cast; setup() runs the activity
        // through create, start and resume.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** A small JPEG at fs://photo.jpg. */
    private static void makePhoto(UZModule module) throws Exception {
        File photo = new File(module.makeRealPath("fs://photo.jpg"));
        // Creates the parent directory so the write does not fail on a missing folder.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
    }
}
