package cn.talreno.tsignlivenesssdkbase.jun_yu.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtil {
    /** JPEG bytes of a bitmap; null for null. */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bitmap scaled so that its longer side is at most maxSize, keeping its proportions; a
     * smaller one comes back as it is. With bRecycle the source is recycled once a copy is made.
     */
    public static Bitmap getScaleBitmap(Bitmap bmp, int maxSize, boolean bRecycle) {
        if (bmp == null) {
            return null;
        }
        int longer = Math.max(bmp.getWidth(), bmp.getHeight());
        if (longer <= maxSize) {
            return bmp;
        }
        float scale = (float) maxSize / longer;
        Bitmap res = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        if (bRecycle && res != bmp) {
            bmp.recycle();
        }
        return res;
    }
}
