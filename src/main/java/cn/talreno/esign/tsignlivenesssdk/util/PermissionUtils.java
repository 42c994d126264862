/*
 * Requests several runtime permissions at once and reports back through one static
 * PermissionGrant: requestMultiPermissions stores the grant and asks with request code 100, and
 * requestPermissionsResult, called by the host, invokes it only when every result is granted.
 */
package cn.talreno.esign.tsignlivenesssdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限：申请后由宿主Activity的onRequestPermissionsResult转交requestPermissionsResult，
 * 全部授予时回调PermissionGrant
 */
public class PermissionUtils {

    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Only the latest grant is kept; a second request made before the first result arrives
     * replaces the first callback.
     */
    private static PermissionGrant mPermissionGrant;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant grant) {
        mPermissionGrant = grant;
        ActivityCompat.requestPermissions(activity, permissions, CODE_MULTI_PERMISSION);
    }

    /**
     * 宿主Activity在onRequestPermissionsResult中调用
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and an empty result array are ignored.
        if (requestCode != CODE_MULTI_PERMISSION || grantResults.length == 0)
            return;
        // A single denied permission ends here with no callback at all, neither a grant nor a
        // denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        // The grant is null if no request was made through this class.
        if (mPermissionGrant != null)
            mPermissionGrant.onPermissionGranted(requestCode);
    }
}
