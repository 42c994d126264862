package testutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Faces for the camera (hand them on with PreviewCamera.frame): NV21 frames of Robolectric's preview
 * size, 640x480, showing a bright rectangle on a darker ground; moved between frames, the face acts.
 */
public final class Faces {

    private Faces() {
    }

    /** A face of luminance face, a third of the width wide and half the height high, dx right of the middle. */
    public static byte[] frame(int ground, int face, int dx) {
        int w = 640;
        int h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = (byte) (Math.abs(x - w / 2 - dx) < w / 6 && Math.abs(y - h / 2) < h / 4 ? face : ground);
        return nv21;
    }

    /** Shows the camera a face moving left and right until screen starts another; returns the frames shown. */
    public static int showMovingFace(Activity screen) {
        byte[][] faces = {frame(60, 200, 0), frame(60, 200, 80)};
        int[] n = {0};
        Sdk.waitFor(() -> {
            PreviewCamera.frame(faces[n[0]++ % 2]);
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        return n[0];
    }

    /**
     * Stands in for FaceDetector's native library, which Robolectric lacks: a face is the box of the
     * pixels that differ from the top left one; its eye distance is a third of the box's width. Use
     * with {@code @Config(shadows = Faces.Detector.class)}.
     */
    @Implements(FaceDetector.class)
    public static class Detector {
        private float[] box;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            int ground = bitmap.getPixel(0, 0);
            int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
            for (int y = 0; y < bitmap.getHeight(); y++)
                for (int x = 0; x < bitmap.getWidth(); x++)
                    if (bitmap.getPixel(x, y) != ground) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
            box = right < 0 ? null : new float[]{left, top, right + 1, bottom + 1};
            return box == null ? 0 : 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mConfidence", 0.5f);
            ReflectionHelpers.setField(face, "mMidPointX", (box[0] + box[2]) / 2);
            ReflectionHelpers.setField(face, "mMidPointY", (box[1] + box[3]) / 2);
            ReflectionHelpers.setField(face, "mEyesDist", (box[2] - box[0]) / 3);
        }
    }
}
