/*
 * Callbacks the download queues rely on: the shared worker list used for the concurrency limit,
 * resuming an item, whether downloading is allowed, a context, and scheduler notifications.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.content.Context;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;

public interface QueueServiceImpl {
    public ArrayList<DownloadService8Worker> getWorkerList();
    public boolean resumeDownload(DownloadItem item);
    public boolean canDownload();
    public Context getContext();
    public void onScheduler();
    public void onFinishScheduler(DownloadItem item);
}
