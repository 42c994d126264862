/*
 * Stand-in server routes (see StandInServer) of the SDK's face authentication: the tech API's OSS
 * securityToken, ocrNative and facereco (faceCompare), and the OSS object store's PUT /bucket/key.
 * Temporary OSS grants are kept in s.records under their keyId ("STS." ...); an upload must be
 * signed (Authorization: OSS keyId:signature) with a grant that is still there. ocrNative keeps
 * the card it was told under a new serviceId (the record holds ocrNative's body: idnoFaceImgKey,
 * ocrName, ocrIdno ...); facereco answers from the objects it is named: the card of the record and a
 * liveness package (JSON with frames), else result false with a facerecoCompareFailure code.
 */
package standin;

import com.intsig.idcardscan.sdk.CardRecognizer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class SdkRoutes {

    static void register(final StandInServer s) {
        String tech = "/openapi_tech/rest/v2/";
        s.route(tech + "oss/securityToken", true, r -> {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject grant = new JSONObject().put("keyId", "STS." + StandInServer.newId())
                    .put("keySecret", StandInServer.newId()).put("securityToken", StandInServer.newId())
                    .put("expiration", iso.format(new Date(System.currentTimeMillis() + 3600000L)));
            // The grant stays usable for uploads as long as the server runs, because ossRefusal
            // never reads expiration, whereas real OSS refuses STS credentials once they have
            // expired.
            s.records.put(grant.getString("keyId"), grant);
            return StandInServer.ok().put("keyId", grant.get("keyId")).put("keySecret", grant.get("keySecret"))
                    .put("securityToken", grant.get("securityToken")).put("expiration", grant.get("expiration"));
        });

        s.context("/" + s.bucket + "/", exchange -> {
            byte[] body = StandInServer.readAll(exchange.getRequestBody());
            String resource = exchange.getRequestURI().getPath();
            String refused;
            try {
                // Any method other than PUT is refused here, and every refusal is answered below
                // with status 403, whereas real OSS serves GET on stored objects and answers a
                // method it does not allow with 405.
                refused = "PUT".equals(exchange.getRequestMethod()) ? ossRefusal(s, exchange.getRequestHeaders(), resource) : "MethodNotAllowed";
            } catch (Exception e) {
                refused = "AccessDenied";
            }
            if (refused != null) {
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + refused + "</Code><Message>"
                        + refused + "</Message><RequestId>" + StandInServer.newId() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
                exchange.getResponseHeaders().set("x-oss-request-id", StandInServer.newId());
                StandInServer.reply(exchange, 403, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
                return;
            }
            s.objects.put(resource.substring(s.bucket.length() + 2), body);
            exchange.getResponseHeaders().set("ETag", "\"" + StandInServer.newId().toUpperCase() + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", StandInServer.newId());
            StandInServer.reply(exchange, 200, new byte[0], "application/xml");
        });

        s.route(tech + "realname/person/ocrNative", true, r -> {
            String name = r.body.optString("ocrName"), idno = r.body.optString("ocrIdno");
            Map<String, String> card = card(s, r.body.optString("idnoFaceImgKey"));
            if (!idno.matches("\\d{17}[\\dX]"))
                return StandInServer.error(260001, "身份证号码格式不正确");
            if (card == null)
                return StandInServer.error(260002, "身份证图片不存在");
            if (!name.equals(card.get("name")) || !idno.equals(card.get("idNo")))
                return StandInServer.error(260003, "身份证图片与识别信息不一致");
            String serviceId = StandInServer.newId();
            s.records.put(serviceId, new JSONObject(r.body.toString()).put("serviceId", serviceId));
            return StandInServer.ok().put("serviceId", serviceId).put("name", name).put("idno", idno);
        });

        s.route(tech + "realname/person/facereco", true, r -> {
            String serviceId = r.body.optString("serviceId");
            JSONObject record = s.records.get(serviceId);
            String failure = null;
            if (record == null || !r.body.optString("idcardFacePackageKey").equals(record.optString("idnoFaceImgKey"))
                    || card(s, record.optString("idnoFaceImgKey")) == null)
                failure = "COMPARE_EXCEPTION";
            else if (!r.body.optString("name").equals(record.optString("ocrName")) || !r.body.optString("idno").equals(record.optString("ocrIdno")))
                failure = "COMPARE_IDNO_NAME_NOTMATCH";
            else if (!checksumValid(record.optString("ocrIdno")))
                failure = "COMPARE_IDNO_NOTEXIST";
            else if (!livenessPackage(decoded(s, r.body.optString("captureFacePackageKey"))))
                failure = "COMPARE_CAPTURE_FACE";
            JSONObject answer = StandInServer.ok().put("serviceId", serviceId).put("result", failure == null);
            if (failure != null)
                return answer.put("facerecoCompareFailure", failure);
            String evidenceId = StandInServer.newId();
            record.put("evidenceId", evidenceId).put("captureFacePackageKey", r.body.optString("captureFacePackageKey"));
            return answer.put("evidenceId", evidenceId);
        });
    }

    /** Why the OSS refuses a PUT, or null when its signature is made with a grant still held. */
    private static String ossRefusal(StandInServer s, Map<String, List<String>> headers, String resource) throws Exception {
        String auth = first(headers, "Authorization");
        if (!auth.startsWith("OSS ") || auth.indexOf(':') < 0)
            return "AccessDenied";
        JSONObject grant = s.records.get(auth.substring(4, auth.lastIndexOf(':')));
        if (grant == null || !grant.has("keySecret"))
            return "InvalidAccessKeyId";
        if (!grant.getString("securityToken").equals(first(headers, "x-oss-security-token")))
            return "InvalidSecurityToken";
        // The Date header goes into the string to sign but is never compared with the clock,
        // whereas real OSS rejects a request whose time is too far from its own
        // (RequestTimeTooSkewed).
        StringBuilder toSign = new StringBuilder("PUT\n").append(first(headers, "Content-MD5")).append('\n')
                .append(first(headers, "Content-Type")).append('\n').append(first(headers, "Date")).append('\n');
        Map<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : headers.entrySet())
            if (h.getKey().toLowerCase().startsWith("x-oss-"))
                oss.put(h.getKey().toLowerCase(), h.getValue().get(0).trim());
        for (Map.Entry<String, String> h : oss.entrySet())
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(grant.getString("keySecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.append(resource).toString().getBytes(StandardCharsets.UTF_8)));
        return auth.substring(auth.lastIndexOf(':') + 1).equals(signature) ? null : "SignatureDoesNotMatch";
    }

    private static String first(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> h : headers.entrySet())
            if (h.getKey().equalsIgnoreCase(name))
                return h.getValue().get(0);
        return "";
    }

    /** An uploaded object, whose body is Base64 text, decoded; null when missing or empty. */
    private static byte[] decoded(StandInServer s, String key) {
        byte[] object = s.objects.get(key);
        try {
            byte[] data = object == null ? null : Base64.getMimeDecoder().decode(object);
            return data == null || data.length == 0 ? null : data;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether data is a liveness package with frames (VerificationController's JSON). */
    private static boolean livenessPackage(byte[] data) {
        try {
            return data != null && new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("frames").length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The card fields of an uploaded card image, or null. */
    static Map<String, String> card(StandInServer s, String key) {
        return CardRecognizer.readFields(decoded(s, key));
    }

    /** The check digit of an 18-digit resident ID number (GB 11643). */
    private static boolean checksumValid(String idno) {
        if (!idno.matches("\\d{17}[\\dX]"))
            return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (idno.charAt(i) - '0') * weights[i];
        return idno.charAt(17) == "10X98765432".charAt(sum % 11);
    }
}
