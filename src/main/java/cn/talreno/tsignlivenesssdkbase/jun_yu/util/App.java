package cn.talreno.tsignlivenesssdkbase.jun_yu.util;

public class App {
    /** Ends the app's process. */
    public static void ExitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
