/*
 * Holds pending download items in a FIFO queue without duplicates. On retryDownloads() it feeds
 * them one at a time to a subclass-specific resume step, as long as the service allows downloading
 * and its worker list is below the configured maximum. Items the step cannot resume are collected
 * and appended back to the tail afterwards. myQueue is guarded by its own monitor throughout.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.queue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.QueueServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public abstract class DownloadQueue {
    protected final QueueServiceImpl service;
    /**
     * Obtained once from the service; only its size is read, under the list's monitor, to enforce
     * the worker limit.
     */
    protected final ArrayList<DownloadService8Worker> workerList;
    protected final Queue<DownloadItem> myQueue = new LinkedList<>();

    public DownloadQueue(QueueServiceImpl service) {
        this.service = service;
        this.workerList = service.getWorkerList();
    }

    public String tag() {
        return "DownloadQueue";
    }

    public void clear() {
        synchronized (this.myQueue) {
            this.myQueue.clear();
        }
    }

    public void remove(DownloadItem item) {
        synchronized (this.myQueue) {
            DownloadItem hasItem = hasQueue(item);
            if (hasItem != null) {
                this.myQueue.remove(hasItem);
            }
        }
    }

    /**
     * Returns false and leaves the queue unchanged when an equal item is already queued.
     */
    public boolean offer(DownloadItem item) {
        synchronized (this.myQueue) {
            if (hasQueue(item) == null) {
                return this.myQueue.offer(item);
            }
            return false;
        }
    }


    /**
     * Returns the stored instance that equals the argument, or null; remove() uses it so the
     * queued object itself is removed.
     */
    public DownloadItem hasQueue(DownloadItem item) {
        synchronized (this.myQueue) {
            for (DownloadItem myItem : this.myQueue) {
                if (myItem.equals(item)) {
                    return myItem;
                }
            }
        }
        return null;
    }

    /**
     * Failed items wait in dummy until the loop ends; offering them back inside the loop would
     * keep the queue from emptying, so the same items could be polled again and again. Example:
     * with queue [A, B], step 2 fails for A and succeeds for B. A goes to dummy, B leaves, the
     * empty queue ends the loop, and A is queued again. A maximum retry count of 0 or less
     * disables retrying.
     */
    public void retryDownloads() {
        int maxRetry = DownloadService8Settings.instance().getMaxRetryCount(this.service.getContext());
        if (maxRetry <= 0) return;

        ArrayList<DownloadItem> dummy = new ArrayList<>();

        while (_retryDownloadsStep1(dummy));

        // 이동한다.
        if (dummy.isEmpty() == false) {
            synchronized (this.myQueue) {
                for (DownloadItem item : dummy) {
                    // Added directly, which skips offer()'s duplicate check.
                    this.myQueue.offer(item);
                }
            }
        }
    }

    protected boolean _retryDownloadsStep1(ArrayList<DownloadItem> dummy) {
        int limit = DownloadService8Settings.instance().getMaxDownloadWorkerCount();

        synchronized (this.myQueue) {
            if (this.myQueue.isEmpty()) return false;
        }
        if (this.service.canDownload() == false) {
            DSLog.log(tag(), "          >> service: retryDownload: canDownload is false.");
            return false;
        }

        synchronized (this.workerList) {
            int count = this.workerList.size();
            if (count >= limit) {
                DSLog.log(tag(), "          >> service: retryDownload: limit workers. max: " + limit);
                return false;
            }
        }
        // Serializes the poll and resume of concurrent passes on this queue. True is returned even
        // when the poll found nothing, and the empty check then ends the caller's loop.
        synchronized (this) {
            DownloadItem item;
            synchronized (this.myQueue) {
                item = this.myQueue.poll();
            }
            if (item != null) {
                if (_retryDownloadsStep2(item) == false) {
                    DSLog.warn(tag(), "          >> service: No available resumeDownload");
                    dummy.add(item);
                }
            }
        }
        return true;
    }

    /**
     * Return false to keep the item for a later pass, or true to drop it from this queue.
     */
    protected abstract boolean _retryDownloadsStep2(DownloadItem item);

}
