package cn.talreno.esign.tsignlivenesssdk.util;

import android.os.Environment;

import java.io.File;

/**
 * SDK的图片目录（身份证照片等），TESeal.clearImageCache会清空它
 */
public class TgPictureUtil {

    public static String getTSignPicRootPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), "tsign/picture");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }
}
