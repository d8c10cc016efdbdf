/*
 * Resumes paused items up to each item's own retry limit, covering network, airplane and
 * socket-timeout pauses; items at or over the limit are passed to onFinishScheduler and dropped.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.queue;

import android.util.Log;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.service.QueueServiceImpl;

public class RetryDownloadQueue extends DownloadQueue {
    public RetryDownloadQueue(QueueServiceImpl service) {
        super(service);
    }


    @Override
    protected boolean _retryDownloadsStep2(DownloadItem item) {

        boolean isDownload = false;
        Log.w("RETRY", " >>>>>>>>>>>>>> cur: " + item.getCurRetryCount() + ", max: " + item.getMaxRetryCount());
        // Example: cur 3 with max 3 finishes the item. Cur 2 with max 3 and a SOCKET_TIMEOUT pause
        // calls resumeDownload, and a false result keeps the item queued.
        if (item.getCurRetryCount() >= item.getMaxRetryCount()) {
            // -- 최대 재시도 횟수 초과, 종료

            this.service.onFinishScheduler(item);
            isDownload = true;
        } else {
            switch (item.getSysPauseStatus()) {
                case NETWORK:
                case AIRPLANE:
                case SOCKET_TIMEOUT:
                    DSLog.log(tag(), "          >> service: resumeDownload, SyspauseStatus: " + item.getSysPauseStatus());
                    isDownload = this.service.resumeDownload(item);
                    break;
                // Other pause statuses are dropped without resuming or finishing.
                default:
                    isDownload = true;
                    break;
            }
        }
        return isDownload;
    }
}
