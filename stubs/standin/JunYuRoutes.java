/*
 * Stand-in server routes (see StandInServer) of the open API's JunYu face calls. junyu/ocr reads the
 * card fields that the Base64 card image `data` carries (CardRecognizer's text block; the back image
 * `backData` gives the validity) and answers them in `data` as an escaped JSON string, with
 * time_photo. junyu/allCompare answers an accountUid (one per name and ID number) when `name` and
 * `idNo` are those of the card image `idPhoto` that was sent, else an error.
 */
package standin;

import com.intsig.idcardscan.sdk.CardRecognizer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class JunYuRoutes {

    static void register(final StandInServer s) {
        String junyu = "/openapi/rest/face/junyu/";
        s.route(junyu + "ocr", true, r -> {
            byte[] image = decode(r.body.optString("data"));
            Map<String, String> card = CardRecognizer.readFields(image);
            if (card == null || card.get("name") == null || card.get("idNo") == null)
                return StandInServer.error(260101, "未识别到身份证信息");
            Map<String, String> back = CardRecognizer.readFields(decode(r.body.optString("backData")));
            String photo = new String(image, StandardCharsets.ISO_8859_1);
            photo = photo.substring(0, photo.lastIndexOf(CardRecognizer.MARKER));
            JSONObject data = new JSONObject().put("name", card.get("name")).put("sex", field(card, "sex"))
                    .put("birthday", field(card, "birthday")).put("certid", card.get("idNo"))
                    .put("fork", field(card, "national")).put("address", field(card, "address"))
                    .put("head_photo", Base64.getEncoder().encodeToString(photo.getBytes(StandardCharsets.ISO_8859_1)))
                    .put("issue_authority", field(back != null ? back : card, "authority"))
                    .put("vaild_priod", field(back != null ? back : card, "validity"));
            return StandInServer.ok().put("data", data.toString())
                    .put("time_photo", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        });
        s.route(junyu + "allCompare", true, r -> {
            Map<String, String> card = CardRecognizer.readFields(decode(r.body.optString("idPhoto")));
            String name = r.body.optString("name"), idNo = r.body.optString("idNo");
            if (card == null)
                return StandInServer.error(260102, "证件照中没有身份证信息");
            if (!name.equals(card.get("name")) || !idNo.equals(card.get("idNo")))
                return StandInServer.error(260103, "姓名或身份证号与证件不一致");
            String accountUid = UUID.nameUUIDFromBytes((name + "|" + idNo).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            return StandInServer.ok().put("accountUid", accountUid);
        });
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String field(Map<String, String> fields, String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }
}
