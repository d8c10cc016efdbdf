/*
 * Implements the client hooks over two in-memory lists. downloadItemList holds every known item,
 * and workerList holds the worker created for each started download. Loading from the database
 * adds stored files as SUCCESS items. Starting a download checks the worker limit, the retry queue
 * and whether an equal item is already at START, then replaces any older equal entry and launches
 * a new worker. Stop and cancel find the stored item, then its worker, and ask that worker to
 * stop. The list and count queries filter downloadItemList by status under its lock, and all
 * lookups compare items with equals.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import java.util.ArrayList;
import java.util.List;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.StopType;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public abstract class DownloadService8Main extends DownloadService8Bind {
    /**
     * Created in onCreate; it stays null until then.
     */
    protected LibZoneDRM mDRM;

    /**
     * Every item the service knows about, whether loaded or started. All access synchronizes on
     * the list itself.
     */
    protected final ArrayList<DownloadItem> downloadItemList = new ArrayList<>();
    /**
     * Workers added by onStartDownloadFromClient. Its size is what the maximum worker limit is
     * checked against, and all access synchronizes on the list itself.
     */
    protected final ArrayList<DownloadService8Worker> workerList = new ArrayList<>();

    /**
     * This lock is static, so it is shared by every instance in the process. It serializes the
     * whole check-then-start sequence in onStartDownloadFromClient.
     */
    protected static final Object lockStartDownload = new Object();


    /**
     * Returning this compiles only because this class is a WorkerServiceImpl through its
     * superclasses. New workers get whatever this method returns, so an override changes the
     * service that workers talk to.
     */
    protected WorkerServiceImpl getWorkerService() {
        return this;
    }

    /**
     * A non-null result means an equal item is waiting in the retry queue, and starting it again
     * is refused.
     */
    protected abstract DownloadItem findDownloadQueue(DownloadItem item);

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is passed to the DRM library, not the service itself.
        mDRM = new LibZoneDRM(getApplicationContext());
    }

    @Override
    public LibZoneDRM getLibZoneDRM() {
        return mDRM;
    }

    /**
     * A linear scan that returns the first worker whose item equals the argument, or null when
     * there is none.
     */
    public DownloadService8Worker getWorker(DownloadItem item) {
        synchronized (workerList) {
            for (DownloadService8Worker worker : workerList) {
                if( worker.getItem().equals(item) ) {
                    // item 매칭
                    return worker;
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored instance rather than the argument, so a status read from the result
     * reflects the live item. The first equal entry wins.
     */
    protected DownloadItem findDownloadItem(DownloadItem item) {
        synchronized (downloadItemList) {
            for (DownloadItem itemCompare : downloadItemList) {
                if( itemCompare.equals(item) ) {
                    // item 매칭
                    return itemCompare;
                }
            }
        }
        return null;
    }


    @Override
    protected List<DownloadItem> onLoadDownloadsFromClient(String siteCode) {
        // Without a database nothing is loaded, but the current downloaded list is still returned.
        ContentsDatabaseImpl database = ContentsDatabaseImpl.getInstance(this);
        if (database != null) {
            List<ZoneDownloadData> downloadDataList = database.getFileInfoBySiteID(siteCode);
            for (ZoneDownloadData item : downloadDataList) {
                // Each stored record is wrapped as a new item and marked SUCCESS, since it is
                // already on disk.
                DownloadItem localItem = new DownloadItem(item);
                localItem.setStatus(DownloadStatus.SUCCESS);

                synchronized (downloadItemList) {
                    // findDownloadItem locks the same list again, which Java's reentrant monitors
                    // allow. Holding the outer lock makes the check and the add one step, so an
                    // item loaded twice is not stored twice.
                    DownloadItem itemCompare = findDownloadItem(localItem);
                    if(itemCompare == null)
                        downloadItemList.add(localItem);
                }
            }
        }
        // Returns every SUCCESS item in the list, not only those for siteCode. Items loaded
        // earlier for another site are included too.
        return onGetDownloadedListFromClient();
    }

    @Override
    protected boolean onStartDownloadFromClient(DownloadItem item) {
        DSLog.warn("DownloadService8", "      >> service: startDownload");

        // Holding this lock means two concurrent starts cannot both pass the limit check. With a
        // limit of 3 and two workers, only the first of two simultaneous calls sees a size of 2
        // and succeeds.
        synchronized (lockStartDownload) {
            int maximumLimit = DownloadService8Settings.instance().getMaxDownloadWorkerCount();

            synchronized (workerList) {
                // 최대 workerList 사이즈 초과 한 경우
                if (workerList.size() >= maximumLimit) {
                    DSLog.error("DownloadService8", "      !! service: startDownload: 동시 다운로드 가능 갯수 초과.");
                    item.setFailed(DownloadReason.LIMIT_MAX_WORKER, "동시 다운로드 가능 갯수 초과.");
                    return false;
                }
            }

            //재시도 큐에 존재하는지 검사
            if(findDownloadQueue(item) != null) {
                DSLog.error("DownloadService8", "      !! service: startDownload: 재시도 큐에 존재 하는 파일 입니다.");
                item.setFailed(DownloadReason.EXIST_RETRY_QUEUE, "재시도 큐에 존재 하는 파일 입니다.");
                return false;
            }

            //이미 다운로드 중인 상태인지 검사
            DownloadItem itemCompare = findDownloadItem(item);
            // Only START blocks a new start. An earlier entry with any other status, such as
            // SUCCESS or CANCEL, is dropped and replaced by the new item.
            if( itemCompare != null) {
                // The stored item is locked while its status is read, so a concurrent status
                // change cannot be seen halfway.
                synchronized (itemCompare) {
                    switch (itemCompare.getStatus()) {
                        case START:
                            DSLog.error("DownloadService8", "      !! service: startDownload: already downloading");
                            item.setFailed(DownloadReason.ALREADY_DOWNLOADING, "다운로드 진행 중인 파일 입니다.");
                            return false;
                    }
                }

                // 다운로드가 종료된 상태 일 시 downloadList에서 삭제
                synchronized (downloadItemList) {
                    // itemCompare is the first equal entry, so remove(Object) drops exactly that
                    // instance.
                    downloadItemList.remove(itemCompare);
                }
            }

            //다운로드 시작

            DSLog.log("DownloadService8", "      >> service: startDownloadWorker");
            item.setMaxRetryCount(0);    // 재시도 하지 않게
            // Both counters are reset so the new worker starts with a fresh retry state.
            item.setCurRetryCount(0);

            // The worker is built with getWorkerService(), so an override of that method takes
            // effect here.
            DownloadService8Worker worker = new DownloadService8Worker(getWorkerService(), item);
            synchronized (workerList) {
                // The worker and item are added before start(), so a stop or cancel that arrives
                // right after this call can already find both.
                workerList.add(worker);
            }
            synchronized (downloadItemList) {
                downloadItemList.add(item);
            }
            worker.start();


            // true means the worker thread was started, not that the download succeeded; the
            // result arrives later through the broadcasts.
            return true;
        }
    }


    @Override
    protected boolean onStopDownloadFromClient(DownloadItem item) {
        DSLog.log("DownloadService8", "      >> service: stopDownload");

        // Workers are matched against the stored item, so the argument is first resolved to its
        // stored instance.
        DownloadItem itemCompare = findDownloadItem(item);
        if( itemCompare == null )
        {
            item.setFailed(DownloadReason.NOT_FOUND_DOWNLOAD_ITEM, "stopDownload Item을 찾지 못함");
            return false;
        }

        // An item can exist without a worker, for example one added by onLoadDownloadsFromClient,
        // which never creates workers.
        DownloadService8Worker worker = getWorker(itemCompare);
        if (worker == null) {
            item.setFailed(DownloadReason.NOT_FOUND_DOWNLOAD_WORKER, "stopDownload Worker를 찾지 못함");
            return false;
        }

        // true only means the stop was requested; the worker carries it out on its own.
        worker.stop(StopType.STOP);
        return true;
    }

    @Override
    protected boolean onCancelDownloadFromClient(DownloadItem item) {
        DSLog.log("DownloadService8", "      >> service: cancelDownload");

        DownloadItem itemCompare = findDownloadItem(item);
        if( itemCompare == null )
        {
            item.setFailed(DownloadReason.NOT_FOUND_DOWNLOAD_ITEM, "cancelDownload Item을 찾지 못함");
            return false;
        }

        DownloadService8Worker worker = getWorker(itemCompare);
        if (worker == null) {
            item.setFailed(DownloadReason.NOT_FOUND_DOWNLOAD_WORKER, "cancelDownload Worker를 찾지 못함");
            return false;
        }

        // Cancel differs from stop only in the StopType passed. broadcastOnFinishDownload deletes
        // the stored record only when the finished item's status is CANCEL.
        worker.stop(StopType.CANCEL);
        return true;
    }

    @Override
    protected boolean onStopAllFromClient() {
        DSLog.log("DownloadService8", "      >> service: stopAll");

        // Every worker in the list is asked to stop while the list is locked. The method returns
        // true even when the list is empty.
        synchronized (workerList) {
            for(DownloadService8Worker worker : workerList)
            {
                worker.stop(StopType.STOP);
            }
            return true;
        }
    }

    @Override
    protected boolean onCancelAllFromClient() {
        DSLog.log("DownloadService8", "      >> service: cancelAll");

        synchronized (workerList) {
            for(DownloadService8Worker worker : workerList)
            {
                worker.stop(StopType.CANCEL);
            }
            return true;
        }
    }


    @Override
    protected boolean isDownloadingItem(DownloadItem item) {
        // Only START counts as downloading; every other status returns false.
        switch (item.getStatus()) {
            case START:
                return true;
        }
        return false;
    }


    @Override
    protected List<DownloadItem> onGetDownloadingListFromClient() {
        DSLog.log("DownloadService8", "      ** service: getDownloadingList");

        synchronized (downloadItemList) {
            // A new list is built on each call, but it holds the same item objects as
            // downloadItemList.
            ArrayList<DownloadItem> resultList = new ArrayList<>();
            for (DownloadItem item : downloadItemList) {
                if( isDownloadingItem(item) ) {
                    resultList.add(item);
                }
            }
            return resultList;
        }
    }

    @Override
    protected int onGetDownloadingSizeFromClient() {
        DSLog.log("DownloadService8", "      ** service: getDownloadingSize");

        // Must use the same test as onGetDownloadingListFromClient so that the count matches the
        // list's size.
        synchronized (downloadItemList) {
            int resultCount = 0;
            for (DownloadItem item : downloadItemList) {
                if( isDownloadingItem(item) ) {
                    resultCount++;
                }
            }
            return resultCount;
        }
    }

    @Override
    protected boolean isDownloadedItem(DownloadItem item) {
        // Only SUCCESS counts as downloaded.
        switch (item.getStatus()) {
            case SUCCESS:
                return true;
        }
        return false;
    }

    @Override
    protected List<DownloadItem> onGetDownloadedListFromClient() {
        DSLog.log("DownloadService8", "      ** service: getDownloadedList");

        synchronized (downloadItemList) {
            ArrayList<DownloadItem> resultList = new ArrayList<>();
            for (DownloadItem item : downloadItemList) {
                if( isDownloadedItem (item) ) {
                    resultList.add(item);
                }
            }
            return resultList;
        }
    }

    @Override
    protected int onGetDownloadedSizeFromClient() {
        DSLog.log("DownloadService8", "      ** service: getDownloadedSize");

        synchronized (downloadItemList) {
            int resultCount = 0;
            for (DownloadItem item : downloadItemList) {
                if( isDownloadedItem (item) ) {
                    resultCount++;
                }
            }
            return resultCount;
        }
    }

    @Override
    protected List<DownloadItem> getDownloadAllListFromClient(boolean containsCancelItem) {
        DSLog.log("DownloadService8", "      ** service: getDownloadAllList");

        synchronized (downloadItemList) {
            ArrayList<DownloadItem> resultList = new ArrayList<>();
            for (DownloadItem item : downloadItemList) {
                // CANCEL items are included only when containsCancelItem is true, and every other
                // status is always included. With items at START, SUCCESS and CANCEL, false
                // returns two items and true returns three.
                switch (item.getStatus()) {
                    case CANCEL:
                        if (containsCancelItem) {
                            resultList.add(item);
                        }
                        break;

                    default:
                        resultList.add(item);
                }
            }
            return resultList;
        }
    }

    @Override
    protected int getDownloadAllSizeFromClient(boolean containsCancelItem) {
        DSLog.log("DownloadService8", "      ** service: getDownloadAllSize");

        synchronized (downloadItemList) {
            int resultCount = 0;
            for (DownloadItem item : downloadItemList) {
                // Applies the same rule as getDownloadAllListFromClient, so this count equals that
                // list's size for the same flag.
                switch (item.getStatus()) {
                    case CANCEL:
                        if (containsCancelItem) {
                            resultCount++;
                        }
                        break;

                    default:
                        resultCount++;
                }
            }
            return resultCount;
        }
    }

    @Override
    protected DownloadItem onFindDownloadItemFromClient(DownloadItem downloadItem) {
        // Returns the stored instance, or null when no equal item is known.
        return findDownloadItem(downloadItem);
    }


}
