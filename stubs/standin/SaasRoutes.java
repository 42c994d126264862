/*
 * Stand-in server routes (see StandInServer) of the YiTu SaaS server that SaasClient calls.
 * upload_database_image keeps a user's registration image (rtn -6008 when it is no readable image).
 * verify_package reads a liveness package (VerificationController's JSON of NV21 frames) and compares
 * its frames with the user's image: similarity is the best overlap (0..100) of a frame's luminance
 * histogram with the image's, result 0 from 80 up, explanation "OK" when a comparison was made, else
 * why not; image_contents holds the package's face frame as a Base64 JPEG, turned upright.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class SaasRoutes {
    static final String PATH = "/face/v1/application/identity_verification/user/";
    private static final int BINS = 32;
    private static final double PASS_SIMILARITY = 80;

    static void register(StandInServer s) {
        final Map<String, double[]> users = new ConcurrentHashMap<>();
        s.route(PATH + "upload_database_image", false, r -> {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(
                    Base64.getDecoder().decode(r.body.optString("image_content"))));
            if (image == null)
                return StandInServer.error(6008, "无法识别的图片").put("rtn", -6008);
            double[] histogram = new double[BINS];
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    int lum = (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000;
                    histogram[lum * BINS / 256] += 1.0 / (image.getWidth() * image.getHeight());
                }
            users.put(r.body.getString("user_id"), histogram);
            return StandInServer.ok().put("rtn", 0);
        });
        s.route(PATH + "verify_package", false, r -> {
            JSONObject answer = StandInServer.ok().put("result", -1).put("similarity", 0)
                    .put("image_contents", new JSONArray());
            JSONArray frames;
            int rotation;
            try {
                JSONObject pkg = new JSONObject(new String(Base64.getDecoder().decode(
                        r.body.getString("verification_package")), StandardCharsets.UTF_8));
                frames = pkg.getJSONArray("frames");
                rotation = pkg.optInt("rotation");
                frames.getJSONObject(0);
            } catch (Exception e) {
                return answer.put("explanation", "活体数据包无效");
            }
            answer.getJSONArray("image_contents").put(jpeg(frames.getJSONObject(0), rotation));
            double[] registered = users.get(r.body.optString("user_id"));
            if (registered == null)
                return answer.put("explanation", "用户未注册");
            double best = 0;
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frame = frames.getJSONObject(i);
                int pixels = frame.getInt("width") * frame.getInt("height");
                byte[] nv21 = Base64.getDecoder().decode(frame.getString("nv21"));
                double[] histogram = new double[BINS];
                for (int p = 0; p < pixels; p++)
                    histogram[(nv21[p] & 0xff) * BINS / 256] += 1.0 / pixels;
                double overlap = 0;
                for (int b = 0; b < BINS; b++)
                    overlap += Math.min(histogram[b], registered[b]);
                best = Math.max(best, 100 * overlap);
            }
            return answer.put("result", best >= PASS_SIMILARITY ? 0 : 1).put("similarity", best)
                    .put("explanation", "OK");
        });
    }

    /** An NV21 frame as a Base64 JPEG, turned by rotation degrees clockwise. */
    private static String jpeg(JSONObject frame, int rotation) throws Exception {
        int w = frame.getInt("width");
        int h = frame.getInt("height");
        byte[] nv21 = Base64.getDecoder().decode(frame.getString("nv21"));
        boolean turned = rotation % 180 != 0;
        BufferedImage image = new BufferedImage(turned ? h : w, turned ? w : h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int lum = nv21[y * w + x] & 0xff;
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int rgb = clamp(lum + 1.402 * v) << 16 | clamp(lum - 0.344 * u - 0.714 * v) << 8 | clamp(lum + 1.772 * u);
                switch ((rotation % 360 + 360) % 360) {
                    case 90:
                        image.setRGB(h - 1 - y, x, rgb);
                        break;
                    case 180:
                        image.setRGB(w - 1 - x, h - 1 - y, rgb);
                        break;
                    case 270:
                        image.setRGB(y, w - 1 - x, rgb);
                        break;
                    default:
                        image.setRGB(x, y, rgb);
                }
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, c));
    }
}
