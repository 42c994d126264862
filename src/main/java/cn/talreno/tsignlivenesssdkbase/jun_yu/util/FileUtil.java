/*
 * Reads a whole file into memory in 8 KB chunks. A null path or any read failure gives null, and
 * an empty file gives an empty array.
 */
package cn.talreno.tsignlivenesssdkbase.jun_yu.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /** The whole content of a file, or null when it cannot be read. */
    public static byte[] GetBytes(String filePath) {
        if (filePath == null) {
            return null;
        }
        // try-with-resources closes the stream on both the return path and the exception path.
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
