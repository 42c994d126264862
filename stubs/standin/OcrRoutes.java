/*
 * Stand-in server route (see StandInServer) of the SDK's camera path: the tech API's ocr. It reads the
 * card fields (CardRecognizer's text block) from the uploaded card image named by data, an OSS key
 * whose object is the image's Base64 text, and keeps them as ocrNative does (idnoFaceImgKey, ocrName,
 * ocrIdno ...) under a new serviceId, so facereco can compare against that card. An object without a
 * card's name and idNo is an OCR failure.
 */
package standin;

import java.util.Map;

import org.json.JSONObject;

class OcrRoutes {

    static void register(final StandInServer s) {
        s.route("/openapi_tech/rest/v2/realname/person/ocr", true, r -> {
            String key = r.body.optString("data");
            Map<String, String> card = SdkRoutes.card(s, key);
            if (card == null || card.getOrDefault("name", "").isEmpty() || card.getOrDefault("idNo", "").isEmpty())
                return StandInServer.error(260004, "未识别出身份证信息");
            String serviceId = StandInServer.newId();
            s.records.put(serviceId, new JSONObject().put("serviceId", serviceId).put("idnoFaceImgKey", key)
                    .put("ocrName", card.get("name")).put("ocrIdno", card.get("idNo")).put("ocrBirth", card.get("birthday"))
                    .put("ocrAddress", card.get("address")).put("ocrNation", card.get("national")).put("ocrSex", card.get("sex")));
            return StandInServer.ok().put("serviceId", serviceId).put("name", card.get("name")).put("idno", card.get("idNo"));
        });
    }
}
