/*
 * Writes download-service log lines to the Android log, each prefixed by getHeader with the
 * current process and thread ids and the SUB_TAG marker. The instance methods d, e and w pass
 * their first argument as the Android log tag, and only d checks DownloadService8Settings, staying
 * silent when logging is disabled there. The static log, warn and error helpers need no instance.
 * Their boolean overloads hand back the flag they were given, so a caller can log and return a
 * result in one statement.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.etc;

import android.util.Log;

import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public class DSLog {
    public static final String SUB_TAG = "download2: ";

    private final int mainThreadId;

    public DSLog(int mainThreadId) {
        this.mainThreadId = mainThreadId;
    }

    public void d(String msg, String tag, String detail) {
        if (DownloadService8Settings.instance().enableLog()) {
            Log.d(msg, getHeader() + detail);
        }
    }

    public void e(String msg, String tag, String detail) {
        Log.e(msg, getHeader() + detail);
    }

    public void w(String msg, String tag, String detail) {
        Log.w(msg, getHeader() + detail);
    }

    /**
     * Example: pid 1234 and tid 1240 give "pid: 1234, tid: 1240, download2:  " with two trailing
     * spaces, because SUB_TAG already ends in one before another is appended.
     */
    public static String getHeader() {
        return "pid: " + android.os.Process.myPid() + ", tid: " + android.os.Process.myTid() + ", " + SUB_TAG + " ";
    }

    public static void log(String methodName, String detail) {
        Log.v(methodName, getHeader() + detail);
    }

    public static boolean log(boolean isResult, String methodName, String detail) {
        Log.v(methodName, getHeader() + detail);
        return isResult;
    }

    public static void warn(String methodName, String detail) {
        Log.w(methodName, getHeader() + detail);
    }

    public static boolean warn(boolean isResult, String methodName, String detail) {
        Log.w(methodName, getHeader() + detail);
        return isResult;
    }

    public static void error(String methodName, String detail) {
        Log.e(methodName, getHeader() + detail);
    }

    public static boolean error(boolean isResult, String methodName, String detail) {
        Log.e(methodName, getHeader() + detail);
        return isResult;
    }
}
