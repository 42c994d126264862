/*
 * These tests call JunYuFaceModel's OCR and full-compare methods against the local server, using
 * card images from CardCamera that carry their text fields after the picture. One Listener
 * implements both model callback interfaces and stores whatever object arrives in answer. call()
 * clears answer, runs the request, then polls until a callback fills it.
 */
package cn.talreno.esign.tsignlivenesssdk.model.JunYuFace;

import android.util.Base64;

import cn.talreno.esign.tsignlivenesssdk.bean.BaseResponse;
import cn.talreno.esign.tsignlivenesssdk.bean.JunYuFace.RespJunYuFaceOcr;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IPictureUploadModel;
import cn.talreno.esign.tsignlivenesssdk.model.Interface.IWaitJunYuAllCompareModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testutil.CardCamera;
import testutil.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JunYuFaceModelTest {
    private StandInServer server;
    /**
     * Typed Object because it may hold a RespJunYuFaceOcr, a BaseResponse, an account id String or
     * a JSONObject; each test casts to the type it expects.
     */
    private Object answer;

    /** The caller's listener: keeps the answer it got. */
    private class Listener implements IPictureUploadModel, IWaitJunYuAllCompareModel {
        @Override public void junYuFaceOcrSuccess(RespJunYuFaceOcr ocr) { answer = ocr; }
        @Override public void junYuFaceOcrError(BaseResponse r) { answer = r; }
        @Override public void junYuAllCompareSuccess(String accountId) { answer = accountId; }
        @Override public void junYuAllCompareError(BaseResponse r) { answer = r; }
        @Override public void onShowMessage(String msg) { }
        @Override public void onError(JSONObject o) { answer = o; }
        @Override public void onFileSave(String fileKey) { }
        @Override public void onCheckErrCode(JSONObject o) { }
    }

    @Before
    public void setUp() throws Exception {
        // Every test gets its own initialised SDK and server; tearDown stops it.
        server = Sdk.initSdk();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A card image (Base64) that carries its fields after the picture. */
    private static String card(String... fields) throws Exception {
        return Base64.encodeToString(CardCamera.card(fields), Base64.NO_WRAP);
    }

    /**
     * Clearing first keeps a result left from an earlier request from being returned as this
     * one's.
     */
    private Object call(Runnable r) {
        answer = null;
        r.run();
        Sdk.waitFor(() -> answer != null);
        return answer;
    }

    @Test
    public void ocrGivesTheCardFieldsOrTheError() throws Exception {
        final JunYuFaceModel model = new JunYuFaceModel(new Listener());
        // Each field is passed as key=value; the OCR reply maps idNo to certid, national to fork
        // and validity to vaild_priod.
        final String front = card("name=李小梅", "idNo=11010519491231002X", "sex=女", "birthday=1949-12-31", "address=北京市朝阳区",
                "national=汉", "validity=2010.01.01-2030.01.01");
        RespJunYuFaceOcr ocr = (RespJunYuFaceOcr) call(() -> model.ocr(front));
        assertEquals("李小梅", ocr.data.name);
        assertEquals("11010519491231002X", ocr.data.certid);
        assertEquals("女", ocr.data.sex);
        assertEquals("汉", ocr.data.fork);
        assertEquals("北京市朝阳区", ocr.data.address);
        assertEquals("2010.01.01-2030.01.01", ocr.data.vaild_priod);
        assertNotNull(ocr.time_photo);

        // Three bytes are no card image, so OCR fails and the error arrives as a BaseResponse with
        // a positive errCode.
        final String noCard = Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP);
        BaseResponse error = (BaseResponse) call(() -> model.ocr(noCard));
        assertTrue(error.errCode > 0);
        // A RespJunYuFaceOcr built straight from JSON takes its errCode from the "errCode" key.
        assertEquals(10001, new RespJunYuFaceOcr(new JSONObject().put("errCode", 10001)).errCode);
    }

    @Test
    public void allCompareGivesAnAccountWhenNameAndIdAreTheCardsElseTheError() throws Exception {
        final JunYuFaceModel model = new JunYuFaceModel(new Listener());
        final String idPhoto = card("name=王五", "idNo=110101199003074514");
        // The name and id number match the card's fields, so the compare succeeds and returns a
        // 32-character account id.
        String account = (String) call(() -> model.junYuAllCompare("王五", "110101199003074514", "13800000000", "", idPhoto,
                "data", "dev", "", "", ""));
        assertEquals(32, account.length());

        // Only the name differs from the card, and the reply is an error with a positive code and
        // the mismatch message.
        BaseResponse error = (BaseResponse) call(() -> model.junYuAllCompare("王六", "110101199003074514", "13800000000", "",
                idPhoto, "data", "dev", "", "", ""));
        assertTrue(error.errCode > 0);
        assertEquals("姓名或身份证号与证件不一致", error.msg);
    }
}
