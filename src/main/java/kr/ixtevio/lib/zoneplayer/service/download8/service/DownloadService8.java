/*
 * Adds two holding queues and a scheduler to the worker and item bookkeeping inherited from
 * DownloadService8Main, so downloads paused by the system can restart later. When a worker ends in
 * SYS_PAUSE, onFInishWorkerFromSysPause puts its item in networkQueue for network or airplane
 * pauses, or in retryQueue for socket timeouts. networkQueue is drained when network or
 * airplane-mode changes allow downloading, and retryQueue is drained from onScheduler.
 * resumeDownload creates and starts every worker in the code shown, after checking connectivity,
 * the worker limit and the status of any existing record. workerList and downloadItemList are
 * shared with the base and guarded by synchronizing on the lists themselves.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.data.PauseType;
import kr.ixtevio.lib.zoneplayer.service.download8.data.StopType;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.service.queue.DownloadQueue;
import kr.ixtevio.lib.zoneplayer.service.download8.service.queue.NetworkDownloadQueue;
import kr.ixtevio.lib.zoneplayer.service.download8.service.queue.RetryDownloadQueue;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;

public class DownloadService8 extends DownloadService8Main {

    protected final DownloadQueue networkQueue = new NetworkDownloadQueue(this);
    protected final DownloadQueue retryQueue = new RetryDownloadQueue(this);
    /**
     * All three helpers receive this service; the scheduler is started in onCreate and stopped in
     * onDestroy.
     */
    protected final DownloadService8Scheduler scheduler = new DownloadService8Scheduler(this);


    @Override
    public void onCreate() {
        super.onCreate();
        // The scheduler starts only after the base onCreate has finished its setup.
        scheduler.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler is stopped and both queues emptied, then the stop-all path runs the
        // superclass's handling of active downloads.
        scheduler.stop();
        networkQueue.clear();
        retryQueue.clear();
        onStopAllFromClient();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }


    @Override
    protected boolean onStopAllFromClient() {
        // Emptying both queues keeps a stopped item from being restarted later by a network change
        // or a scheduler pass; the superclass result is returned unchanged.
        networkQueue.clear();
        retryQueue.clear();
        return super.onStopAllFromClient();
    }

    @Override
    protected boolean onCancelAllFromClient() {
        // Queued items are dropped before the superclass cancels the rest.
        networkQueue.clear();
        retryQueue.clear();
        return super.onCancelAllFromClient();
    }

    @Override
    protected boolean onStopDownloadFromClient(DownloadItem item) {
        // The item is removed from both queues so a later drain of either cannot resume it after
        // the client stopped it.
        networkQueue.remove(item);
        retryQueue.remove(item);
        return super.onStopDownloadFromClient(item);
    }

    @Override
    protected boolean onCancelDownloadFromClient(DownloadItem item) {
        networkQueue.remove(item);
        retryQueue.remove(item);
        return super.onCancelDownloadFromClient(item);
    }

    @Override
    protected DownloadItem findDownloadQueue(DownloadItem item) {
        DownloadItem queued = networkQueue.hasQueue(item);
        if(queued != null) {
            return queued;
        }
        queued = retryQueue.hasQueue(item);
        if(queued != null) {
            return queued;
        }
        return null;
    }


    // **********************************************************************************************
    // DownloadServiceBase
    // **********************************************************************************************

    public void onFinishedWorker(DownloadService8Worker worker) {
        DSLog.warn(TAG, "      << service: onWorkerFinished");
        DownloadItem item = worker.getItem();
        // Removing the worker under the list lock frees a slot for the worker-count limit in
        // resumeDownload.
        synchronized (workerList) {
            workerList.remove(worker);
        }
        switch (item.getStatus()) {
            // This case falls through into default unless it returns.
            case SYS_PAUSE: {
                // 시스템에 의해서 중지되었을 경우만 재시작을 정책
                 if( !onFInishWorkerFromSysPause(item) && !DownloadService8Settings.instance().isSendSysPauseWhenRetry()) {
                     return;
                 }
            }
            default: {
                broadcastOnFinishDownload(item);
                break;
            }
        }
    }

    /**
     * Returns false only when the item was just added to retryQueue; every other outcome,
     * including network queuing, already queued, giving up with ERROR_MAX_RETRY_COUNT or retries
     * disabled, returns true. Example with maxRetryCount 3: current count 0 leads to reset and
     * queuing; 1 or 2 leads to queuing again; 3 marks the item failed.
     */
    private boolean onFInishWorkerFromSysPause(DownloadItem item) {
        int maxRetryCount = DownloadService8Settings.instance().getMaxRetryCount(this);

        // A setting of 0 or less turns off all requeuing, so the method returns true and the
        // finish is broadcast.
        if(maxRetryCount > 0) {
            DSLog.warn(TAG, "      !! service: maxRetryCount>0: " + item.getSysPauseStatus());
            switch (item.getSysPauseStatus()) {
                case NETWORK:
                case AIRPLANE: {
                    // Network and airplane pauses wait in networkQueue with no retry count until
                    // onChangeNetworkState or onChangeAirplaneMode allows downloads again; true is
                    // still returned, so the finish is broadcast.
                    synchronized (networkQueue) {
                        networkQueue.offer(item);
                    }
                    break;
                }
                case SOCKET_TIMEOUT: {
                    synchronized (retryQueue) {
                        // An item already in retryQueue is not added twice, and the method returns
                        // true.
                        if(retryQueue.hasQueue(item) == null) {
                            // A fresh timeout, with no limit set or no retry used yet, takes the
                            // limit from settings and restarts counting at zero.
                            if((item.getMaxRetryCount() == 0) || (item.getCurRetryCount() == 0)) {
                                DSLog.warn(TAG, "      !! service: retryDdownloadItemQueue: offer (0)");
                                item.setMaxRetryCount(maxRetryCount);
                                item.setCurRetryCount(0);
                                retryQueue.offer(item);
                                // call start Scheduler.
                                return false;
                            } else {
                                // With a limit of 3, a count of 3 ends retries; resumeDownload
                                // raises the count on each socket-timeout resume.
                                if(item.getCurRetryCount() >= item.getMaxRetryCount()) {
                                    DSLog.warn(TAG, "      !! service: retryDdownloadItemQueue: ERROR_MAX_RETRY_COUNT (" + item.getCurRetryCount() + " >= " + item.getMaxRetryCount() + ")");
                                    // The item is marked failed, keeping its previous error
                                    // message, and the method falls through to return true so the
                                    // failure is broadcast.
                                    item.setFailed(DownloadReason.ERROR_MAX_RETRY_COUNT, item.getErrorMessage());
                                    // call Finished Download.
                                } else {
                                    DSLog.warn(TAG, "      !! service: retryDdownloadItemQueue: offer (else)");
                                    retryQueue.offer(item);
                                    // call start Scheduler.
                                    return false;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void onFinishScheduler(DownloadItem item) {
        // Sends the finish event for an item the scheduler has finished with.
        broadcastOnFinishDownload(item);
    }

    @Override
    public void onScheduler() {
        // Each scheduler pass hands retryQueue's waiting items back for another attempt.
        retryQueue.retryDownloads();
    }

    @Override
    public boolean resumeDownload(DownloadItem item) {
        DSLog.warn(TAG, "            >> service: resumeDownload");
        // lockStartDownload serializes callers so two of them cannot both pass the worker-count
        // check and exceed the limit.
        synchronized (lockStartDownload) {
            if(!canDownload()) {
                DSLog.warn(TAG, "            >> service: resumeDownload: not canDownload");
                return false;  // 네트워크 트래픽 확인.
            }

            int maxDownloadWorkerCount = DownloadService8Settings.instance().getMaxDownloadWorkerCount();
            synchronized (workerList) {
                // Example: with a limit of 2 and two workers running, this returns false and the
                // caller's item is left where it was.
                if(workerList.size() >= maxDownloadWorkerCount) {
                    DSLog.warn(TAG, "            >> service: resumeDownload: limit workers. max: " + maxDownloadWorkerCount);
                    return false;
                }
            }

            // An existing record in START or SUCCESS blocks the resume; any other status is
            // removed so the new item takes its place in downloadItemList.
            DownloadItem downloadingItem = findDownloadItem(item);
            if(downloadingItem != null) {
                synchronized (downloadingItem) {
                    switch (downloadingItem.getStatus()) {
                        case START: {
                            DSLog.error(TAG, "            >> service: resumeDownload: already downloading");
                            return false;
                        }
                        case SUCCESS: {
                            DSLog.error(TAG, "            >> service: resumeDownload: already downloaded");
                            return false;
                        }
                        default: {
                            break;
                        }
                    } // end switch
                }
                synchronized (downloadItemList) {
                    downloadItemList.remove(downloadingItem);
                }
            }

            DSLog.warn(TAG, "            >> service: resumeDownload: send Worker");
            switch (item.getSysPauseStatus()) {
                case NETWORK:
                case AIRPLANE: {
                    // A network or airplane resume clears both counters, so a later socket timeout
                    // starts a fresh retry budget.
                    item.setCurRetryCount(0);
                    item.setMaxRetryCount(0);
                    break;
                }
                case SOCKET_TIMEOUT: {
                    // For a timeout resume, this attempt counts toward the limit checked in
                    // onFInishWorkerFromSysPause, but only once a limit has been set.
                    if(item.getMaxRetryCount() > 0) {
                        item.setCurRetryCount(item.getCurRetryCount() + 1);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // The worker is added to workerList and the item to downloadItemList before start, so
            // onFinishedWorker can remove a worker that finishes at once.
            DownloadService8Worker worker = new DownloadService8Worker(getWorkerService(), item);
            synchronized (workerList) {
                workerList.add(worker);
            }
            synchronized (downloadItemList) {
                downloadItemList.add(item);
            }
            worker.start();
            return true;
        }
    }

    @Override
    public ArrayList<DownloadService8Worker> getWorkerList() {
        // Returns the live list, not a copy, so callers should synchronize on it as this class
        // does.
        return workerList;
    }

    // ************************************************************************************************
    // NetworkListener implements override
    // ************************************************************************************************

    @Override
    public void onChangeNetworkState(NetworkStateReceiver.NetworkState networkState) {
        // MOBILE follows the mobile-data setting, WIFI always allows downloading, and any other
        // state is treated as no network.
        boolean canDownload;
        switch (networkState) {
            case MOBILE: {
                canDownload = DownloadService8Settings.instance().getEnableDataDownload(this);
                break;
            }
            case WIFI: {
                canDownload = true;
                break;
            }
            default:
                canDownload = false;
        }
        // pauseDownloadAll takes the same workerList lock again, which Java monitors allow on the
        // same thread.
        synchronized (workerList) {
            if (canDownload) {
                // canDownload also checks airplane mode and current connectivity, so an allowed
                // network type alone does not drain the queue.
                if (canDownload()) {
                    DSLog.log(TAG, "        >> service: onChangedNetworkState: rnetworkQueue.etryDownload");
                    networkQueue.retryDownloads();
                } else {
                    DSLog.warn(TAG, "        >> service: onChangedNetworkState: no canDownload");
                }
            } else {
                DSLog.log(TAG, "        >> service: onChangedNetworkState: No Network");
                // Every running worker is stopped with a network reason, which leads its finish
                // into the queuing path in onFinishedWorker.
                pauseDownloadAll(PauseType.NETWORK);
            }
        }


    }
    // ************************************************************************************************
    // AirplaneModeListener implements override
    // ************************************************************************************************
    @Override
    public void onChangeAirplaneMode(boolean isAirplaneMode) {
        DSLog.warn(TAG, "      >> service: onChangedAirplaneMode (" + isAirplaneMode + ") [DownloadService8Base]");
        // Turning airplane mode on stops all workers; turning it off drains networkQueue only if
        // downloading is possible again.
        if(isAirplaneMode) {
            DSLog.log(TAG, "        >> service: onChangedAirplaneMode: " + isAirplaneMode);
            pauseDownloadAll(PauseType.AIRPLANE);
        } else {
            if(canDownload()) {
                DSLog.log(TAG, "        >> service: onChangedAirplaneMode: networkQueue.retryDownload");
                networkQueue.retryDownloads();
            } else {
                DSLog.warn(TAG, "        >> service: onChangedAirplaneMode: no canDownload");
            }
        }
    }


    /**
     * Gives each running worker's item a pause reason matching pauseType, stops the worker with
     * the matching StopType, then empties workerList.
     */
    private void pauseDownloadAll(PauseType pauseType) {
        synchronized (workerList) {
            for(DownloadService8Worker worker : workerList){
                DownloadItem item = worker.getItem();
                StopType stopType;
                switch (pauseType) {
                    case NETWORK: {
                        item.setReason(DownloadReason.SYS_PAUSE_NETWORK, "Network 문제로 중지됨.");
                        stopType = StopType.NETWORK;
                        break;
                    }
                    case AIRPLANE: {
                        item.setReason(DownloadReason.SYS_PAUSE_AIRPLANE, "비행 모드로 중지됨");
                        stopType = StopType.AIRPLANE;
                        break;
                    }
                    default: {
                        DSLog.error(TAG, "          >> service: pauseDownloadAll: Not found pause type.");
                        // An unknown pause type skips stopping this worker and moves on to the
                        // next.
                        continue;
                    }
                }
                worker.stop(stopType);
                DSLog.log(TAG,"          >> service: pauseDownloadAll: " + item.getReason().name());
            }
            // The list is cleared after the loop, since removing entries inside the for-each would
            // throw ConcurrentModificationException.
            workerList.clear();
        }
    }

}
