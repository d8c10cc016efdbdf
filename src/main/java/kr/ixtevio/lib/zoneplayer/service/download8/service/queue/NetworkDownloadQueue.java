/*
 * Resumes queued items that were paused for network loss or airplane mode; an item with any other
 * pause status is dropped from the queue without a resume call.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.queue;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.service.QueueServiceImpl;

public class NetworkDownloadQueue extends DownloadQueue {
    public NetworkDownloadQueue(QueueServiceImpl service) {
        super(service);
    }


    @Override
    protected boolean _retryDownloadsStep2(DownloadItem item) {
        boolean isDownload = false;
        // A false result from resumeDownload keeps the item for the next retry pass.
        switch (item.getSysPauseStatus()) {
            case NETWORK:
            case AIRPLANE:
                DSLog.log(tag(), "          >> service: resumeDownload, SyspauseStatus: " + item.getSysPauseStatus());
                isDownload = this.service.resumeDownload(item);
                break;
            default:
                isDownload = true;
                break;
        }
        return isDownload;
    }
}
