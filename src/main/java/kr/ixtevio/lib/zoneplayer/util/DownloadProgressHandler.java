/*
 * Delivers download events to a DownloadManagerInterface on the thread that owns this Handler's
 * Looper, choosing the callback from msg.what. Senders put the row View in msg.obj and a number
 * such as a percent, status or position in arg1. For status messages they also put a certificate
 * code and message in the data Bundle. The target is held only weakly, so pending messages do not
 * keep it alive, and messages arriving after it is collected are dropped.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

import kr.ixtevio.lib.zoneplayer.gui.download.DownloadInterface;

public class DownloadProgressHandler extends Handler implements DownloadInterface {
    /**
     * Each what code selects exactly one callback in handleMessage; codes outside 1 to 11 match no
     * case and are ignored.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_NOTIFY_STATUS = 2;
    private static final int MSG_FILE_INFORMATION = 3;
    private static final int MSG_START_DOWNLOAD_PROGRESS = 4;
    private static final int MSG_END_NOTIFICATION = 5;
    private static final int MSG_RESUME_DOWNLOAD = 6;
    private static final int MSG_STOP_DOWNLOAD = 7;
    private static final int MSG_NEXT_DOWNLOAD = 8;
    private static final int MSG_ADD_ROW_VIEW = 9;
    private static final int MSG_RELEASE_SERVICE_GUARD = 10;
    private static final int MSG_RESET_INTENT_INCOMING = 11;
    private static final String KEY_MSG_MESSAGE = "message";
    private static final String KEY_MSG_STATUS = "status";
    private static final String KEY_CERT_CODE = "cert-code";
    private static final String KEY_CERT_MESSAGE = "cert-message";

    private final WeakReference<DownloadManagerInterface> weakReference;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so build this on
     * the thread that should run the callbacks. It throws if that thread has no Looper.
     */
    public DownloadProgressHandler(DownloadManagerInterface instance) {
        weakReference = new WeakReference<>(instance);
    }

    public void handleMessage(Message msg) {
        DownloadManagerInterface activity = this.weakReference.get();
        // Discards the message once the target has been garbage-collected, so no callback reaches
        // a destroyed owner.
        if (activity == null)
            return;

        switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                // msg.obj is cast to View, so the sender must put the row there. A null passes
                // through as null, and any other type throws ClassCastException.
                activity.handleUpdateProgress((View) msg.obj, msg.arg1);
                break;
            case MSG_NOTIFY_STATUS:
                Bundle result = msg.getData();
                // Bundle.getInt yields 0 and getString yields null when the sender left these keys
                // out.
                int certCode = result.getInt(KEY_CERT_CODE);
                String certMessage = result.getString(KEY_CERT_MESSAGE);
                activity.handleNotifyStatus((View) msg.obj, msg.arg1, certCode, certMessage);
                break;
            case MSG_FILE_INFORMATION:
                activity.handleFileInformation((View) msg.obj, msg.arg1);
                break;
            case MSG_START_DOWNLOAD_PROGRESS:
                activity.handleStartDownloadProgress();
                break;
            case MSG_END_NOTIFICATION:
                activity.handleEndNotification();
                break;
            case MSG_RESUME_DOWNLOAD:
                activity.handleResumeDownload(msg.arg1);
                break;
            case MSG_STOP_DOWNLOAD:
                activity.handleStopDownload();
                break;
            case MSG_NEXT_DOWNLOAD:
                activity.handleNextDownload(msg.arg1);
                break;
            case MSG_ADD_ROW_VIEW:
                activity.handleAddRowView((View) msg.obj);
                break;
            case MSG_RELEASE_SERVICE_GUARD:
                activity.handleReleaseServiceGuard();
                break;
            case MSG_RESET_INTENT_INCOMING:
                activity.handleResetIntentIncoming();
                break;
        }
    }
}
