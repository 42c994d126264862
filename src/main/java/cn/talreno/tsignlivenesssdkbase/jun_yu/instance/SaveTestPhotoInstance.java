package cn.talreno.tsignlivenesssdkbase.jun_yu.instance;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of what a check produced (photos, the data package) in the app's files folder
 * junyu_test, for looking at later.
 */
public class SaveTestPhotoInstance {
    private static SaveTestPhotoInstance instance;
    private final File mDir;

    private SaveTestPhotoInstance(Context context) {
        mDir = new File(context.getApplicationContext().getFilesDir(), "junyu_test");
    }

    public static SaveTestPhotoInstance getInstance() {
        return instance;
    }

    public static synchronized SaveTestPhotoInstance getInstance(Context context) {
        if (instance == null) {
            instance = new SaveTestPhotoInstance(context);
        }
        return instance;
    }

    /** Writes data to the file fileName in the folder, replacing it. */
    public void saveTestData(byte[] data, String fileName) {
        if (data == null || (!mDir.isDirectory() && !mDir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(mDir, fileName))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
