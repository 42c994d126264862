package testutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.intsig.idcardscan.sdk.CardRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's camera (with PreviewCamera's frames), taking the JPEG in {@link #picture} as its
 * photo; Robolectric's own takes an empty one. Like a device, it answers on the main looper. Use with
 * {@code @Config(shadows = CardCamera.class)}.
 */
@Implements(Camera.class)
public class CardCamera extends PreviewCamera {

    /** The JPEG the next picture gives; null gives an empty picture, as a failed capture. */
    public static byte[] picture;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        final byte[] data = picture == null ? new byte[0] : picture;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jpeg.onPictureTaken(data, null);
            }
        });
    }

    /** A photo of a card: a JPEG carrying the given "key=value" fields in the recogniser's text block. */
    public static byte[] card(String... fields) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(210, 225, 240));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.write((CardRecognizer.MARKER + String.join("\n", fields)).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** A photo of the front of a card with this name and idNo. */
    public static byte[] front(String name, String idNo) throws IOException {
        return card("name=" + name, "idNo=" + idNo, "sex=男", "birthday=1949-12-31", "address=北京市朝阳区", "national=汉");
    }
}
