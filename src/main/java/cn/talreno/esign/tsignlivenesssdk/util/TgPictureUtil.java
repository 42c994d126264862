/*
 * Stores SDK pictures under tsign/picture on external storage: getTSignPicRootPath creates the
 * folder when needed and returns its path with a trailing separator, and savePicture writes the
 * bytes to a new .jpg file there named by prefix plus Common.createUUID(). A failed write is
 * logged and gives null.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDK的图片目录（身份证照片等），TESeal.clearImageCache会清空它
 */
public class TgPictureUtil {

    private static final String TAG = "TgPictureUtil:sdkdev";

    public static String getTSignPicRootPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), "tsign/picture");
        // The result of mkdirs is not checked; if the folder cannot be made, the later write fails
        // and savePicture returns null.
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * 把照片存到图片目录，文件名为prefix加UUID；返回路径，失败时为null
     */
    public static String savePicture(byte[] data, String prefix) {
        // The UUID part keeps each call's file distinct, so saves with the same prefix do not
        // overwrite each other.
        File file = new File(getTSignPicRootPath(), prefix + Common.createUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
