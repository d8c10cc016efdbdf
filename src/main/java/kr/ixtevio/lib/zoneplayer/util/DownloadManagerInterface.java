/*
 * Callbacks an implementer provides to receive download progress, status, file information and
 * control events. DownloadProgressHandler calls each one on its Handler's thread, passing the row
 * View and the numbers taken from the Message.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.view.View;

public interface DownloadManagerInterface {
    public void handleUpdateProgress(View row, int percent);
    public void handleNotifyStatus(View row, int status, int certCode, String certMessage);
    public void handleFileInformation(View row, int position);
    public void handleStartDownloadProgress();
    public void handleEndNotification();
    public void handleResumeDownload(int position);
    public void handleStopDownload();
    public void handleNextDownload(int position);
    public void handleAddRowView(View row);
    public void handleReleaseServiceGuard();
    public void handleResetIntentIncoming();
}
