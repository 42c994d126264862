package testutil;

import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's camera, remembering the one whose preview ran last so a test can hand it frames
 * as the device would. Use with @Config(shadows = PreviewCamera.class).
 */
@Implements(Camera.class)
public class PreviewCamera extends ShadowCamera {

    private static Camera previewing;

    @RealObject
    private Camera camera;

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = camera;
    }

    /** A back camera (0) and a front one (1), as a phone has. */
    public static void addCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Hands frame to the preview callback of the camera previewing last. */
    public static void frame(byte[] frame) {
        shadowOf(previewing).invokePreviewCallback(frame);
    }

    /** Once the main looper has run, a face that moves three times: four frames with light and dark rows swapped in turn. */
    public static void movingFace() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++)
            frame(i % 2 == 0 ? stripes(60, 180) : stripes(180, 60));
    }

    /** An NV21 frame of the previewing camera's size: rows of luminance a and b in turn. */
    public static byte[] stripes(int a, int b) {
        Camera.Size size = previewing.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++)
            nv21[i] = (byte) ((i / size.width) % 2 == 0 ? a : b);
        return nv21;
    }
}
