/*
 * Runs a single queue of download requests for the app. Public calls, WorkManager status updates
 * and network events become Download9Request objects in requestQueue. A thread started in the
 * constructor first waits until calledStartedService marks the service ready and then registers
 * for network changes. After that, every SLEEP_TIME ms it drains the queue, forking a handler
 * class chosen by each request's status and waiting until onFInishRequestMod is called before
 * taking the next one. Progress updates skip the queue: they write the database and notify the
 * listeners directly.
 */
package kr.ixtevio.lib.zoneplayer.service.download9;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.IMGApplicationNetworks;
import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.NetworkUtils;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Method;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;
import kr.ixtevio.lib.zoneplayer.service.download9.req.ProtoContinueDownload;
import kr.ixtevio.lib.zoneplayer.service.download9.req.ProtoDisableNetwork;
import kr.ixtevio.lib.zoneplayer.service.download9.req.ProtoEnableNetwork;
import kr.ixtevio.lib.zoneplayer.service.download9.req.ProtoStartService;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestComplete;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestDeleted;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestEnqueued;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestFailed;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestMod;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestPaused;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestPoped;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestReqPause;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestReqStop;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestRunning;
import kr.ixtevio.lib.zoneplayer.service.download9.req.RequestStoped;
import kr.ixtevio.lib.zoneplayer.service.receiver.NetworkStateReceiver;

public class Download9Manager 
implements IMGApplicationNetworks.OnChangeNetworkListener
{
    public static final String TAG = "Download9Manager";

    public static final String DOWNLOAD_TAG = "DOWNLOAD_TAG";
    /**
     * Milliseconds the queue thread sleeps before each readiness check in ready and before each
     * pass of working, so a newly queued request can wait about this long before it is handled.
     */
    public static final int SLEEP_TIME = 600;
    private static Download9Manager instance;

    /**
     * Creates the singleton on the first call; later calls ignore the argument and return the
     * existing instance.
     */
    public static Download9Manager instance(Application application) {
        if (instance == null)
            instance = new Download9Manager(application);
        return instance;
    }

    /**
     * Returns null until instance(Application) has been called.
     */
    public static Download9Manager instance() {
        return instance;
    }

    private final Application application;

    /** 서비스 고유값 */
    private final String appId;
    /**
     * Reads through the static singleton, so it is only usable after instance(Application) has
     * created it.
     */
    public static String appId() {
        return Download9Manager.instance.appId;
    }


    /**
     * Pending requests in FIFO order. Every access synchronizes on this queue, and the same lock
     * also guards isWorkingRequest.
     */
    private final Queue<Download9Request> requestQueue = new LinkedList<>();
    /**
     * Ids of WorkManager work whose finished state has already been processed, so a repeated
     * SUCCEEDED or FAILED report for the same work is ignored.
     */
    private final HashSet<UUID> handledUUIDs = new HashSet<>();

    /**
     * Both values must be non-blank for working to drain the queue; they are also copied into the
     * start, enable and disable request data.
     */
    private String siteId;
    private String userId;
    @SuppressWarnings("UnusedReturnValue")
    public Download9Manager setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }
    
    @SuppressWarnings("UnusedReturnValue")
    public Download9Manager setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    private Download9Manager(Application application) {
        this.application = application;

        // A random UUID and this object's identity hash in hex, joined by a colon, so each manager
        // object gets a distinct id.
        this.appId = UUID.randomUUID().toString() + ":" + Integer.toHexString(System.identityHashCode(this));

        isReadyService = false;
        isCalledStartService = false;
        // The thread starts at once but stays in ready until calledStartedService is invoked.
        new QueueThread(this).start();
    }

    public Context getContext() {
        return this.application;
    }

    /**
     * A plain thread whose only job is to run the manager's endless loop.
     */
    private class QueueThread extends Thread {
        private final Download9Manager manager;
        public QueueThread(Download9Manager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            this.manager.run();
        }
    }

    /**
     * Set by calledStartedService; ready polls it to release the queue thread.
     */
    private boolean isReadyService;
    /**
     * Makes startService fork at most once per manager.
     */
    private boolean isCalledStartService;
    /**
     * The first call captures the current siteId and userId and forks ProtoStartService directly
     * instead of queueing it; later calls do nothing. Set the ids before calling this.
     */
    public void startService() {
        synchronized (this) {
            if (!isCalledStartService) {
                isCalledStartService = true;

                Data data = new Data.Builder()
                        .putString("siteID", siteId)
                        .putString("userID", userId)
                        .build();

                new ProtoStartService(this, new Download9Request(Download9Status.P_START_SERVICE, data)).fork();
            }
        }
    }

    /**
     * This method and the two after it only queue a request with the given status and data; the
     * queue thread handles it on a later pass.
     */
    public void startDownload(Data data) {
        addRequest(new Download9Request(Download9Status.ENQUEUED, data));
    }

    public void stopDownload(Data data) {
        this.addRequest(new Download9Request(Download9Status.REQ_STOP, data));
    }

    public void deleteDownload(Data data) {
        this.addRequest(new Download9Request(Download9Status.P_DELETED, data));
    }

    /**
     * Releases the wait loop in ready, after which the queue thread registers for network changes
     * and starts draining requests.
     */
    public void calledStartedService() {
        isReadyService = true;
    }

    /**
     * Never returns. It waits for readiness, then runs working every SLEEP_TIME ms, printing and
     * swallowing any exception so that a failing pass does not end the thread.
     */
    private void run() {
        this.ready();
        while (true) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                this.working();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls isReadyService every SLEEP_TIME ms. The network listener is registered only when the
     * application is an IMGApplication, so otherwise no network or airplane callbacks arrive.
     */
    private void ready() {
        for (;;) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (this.isReadyService)
                break;
        }

        IMGApplication app = null;
        if (this.application instanceof IMGApplication)
            app = (IMGApplication) this.application;
        if (app != null)
            app.addOnChangeNetworkListener2(this);
    }

    // WorkManager 작업 상태가 바뀌면 호출되어 요청 큐에 전달하거나 진행률을 갱신한다.
    public void onUpdateWorkInfo(WorkInfo workInfo) {
        WorkInfo.State state = workInfo.getState();
        UUID id = workInfo.getId();

        // Each finished state is handled at most once per work id. Unfinished states such as
        // RUNNING pass every time, so progress keeps arriving.
        synchronized (handledUUIDs) {
            if (state.isFinished()) {
                if (handledUUIDs.contains(id))
                    return;
                handledUUIDs.add(id);
            }
        }

        // Finished work supplies its output data and running work its progress data; every other
        // state leaves data null, and the method then returns.
        Data data = null;
        switch (state) {
            case SUCCEEDED:
            case FAILED:
                data = workInfo.getOutputData();
                break;
            case RUNNING:
                data = workInfo.getProgress();
                break;
            case BLOCKED:
                break;
            // CANCELLED only logs and then falls through to break, so nothing is queued for it.
            case CANCELLED:
                Log.v(Download9Manager.TAG, "CANCELLED: " + workInfo.getId());
            case ENQUEUED:
            default:
                break;
        }

        if (data == null)
            return;

        // The method key decides the action: RUNNING, COMPLETE and FAILED become queued requests,
        // while PROGRESS is applied at once. A missing or blank key does nothing.
        String method = data.getString("DOWNLOAD_QUEUE_METHOD");
        if (StringUtil.isNotBlank(method)) {
            Download9Method download9Method = Download9Method.fromValue(method);
            switch (download9Method) {
                case RUNNING: {
                    Download9Request request = new Download9Request(Download9Status.RUNNING, data);
                    this.addRequest(request);
                } break;
                case COMPLETE: {
                    Download9Request request = new Download9Request(Download9Status.COMPLETE, data);
                    this.addRequest(request);
                } break;
                case PROGRESS:
                    this.onUpdateWorkInfoProgress(data);
                    break;
                case FAILED: {
                    Download9Request request = new Download9Request(Download9Status.FAILED, data);
                    this.addRequest(request);
                } break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes current and total for the row keyed by site, user and file name, then reloads that
     * row and passes it to the listeners. If the update reports failure or the row is not found,
     * it logs and notifies no one. Missing values default to 0.
     */
    private void onUpdateWorkInfoProgress(Data data) {

        String site_id = data.getString("siteID");
        String user_id = data.getString("userID");
        String file_name = data.getString("fileName");
        long current = data.getLong("CURRENT", 0L);
        long total = data.getLong("TOTAL", 0L);
        int percent = data.getInt("PERCENT", 0);

        Download9QueueTable downloadQueueTable = DatabaseManager9.getDownloadQueueTable(this.application);

        if (!downloadQueueTable.updateProgress(site_id, user_id, file_name, current, total)) {
            Log.e(TAG, "onchangeprogress: Not save table. " + current + ", " + total + ", " + percent + "%, " + file_name);
            return;
        }

        Download9QueueData downloadQueueData = downloadQueueTable.get(site_id, user_id, file_name);
        if (downloadQueueData == null) {
            Log.e(Download9Manager.TAG,"onchangeprogress: Not found db item. " + current + ", " + total + ", " + percent + "%, " + file_name);
            return;
        }

        this.sendToOnProgress(downloadQueueData, current, total, percent);
    }


    /**
     * Adding, removing and dispatching all synchronize on this list, so callbacks run while its
     * lock is held and are called in registration order.
     */
    private final List<OnDownload9EventListener> onEventListener = new ArrayList<>();
    public void addEventListener(OnDownload9EventListener listener) {
        synchronized (this.onEventListener) {
            this.onEventListener.add(listener);
        }
    }
    public void removeEventListener(OnDownload9EventListener listener) {
        synchronized (this.onEventListener) {
            this.onEventListener.remove(listener);
        }
    }
    /**
     * Passes the old and new status through to every listener unchanged.
     */
    public void sendToOnChangeStatus(Download9QueueData download9QueueData, Download9Status old, Download9Status download9Status) {
        synchronized (this.onEventListener) {
            for (int i = 0; i < this.onEventListener.size(); i++)
                this.onEventListener.get(i).onChangeStatus(download9QueueData, old, download9Status);
        }
    }
    private void sendToOnProgress(Download9QueueData download9QueueData, long current, long total, int percent) {
        synchronized (this.onEventListener) {
            for (int i = 0; i < this.onEventListener.size(); i++)
                this.onEventListener.get(i).onProgress(download9QueueData, current, total, percent);
        }
    }
    /**
     * Listeners receive the request data as given rather than a database row.
     */
    public void sendError(Data data, Download9Code code, String msg) {
        synchronized (this.onEventListener) {
            for (int i = 0; i < this.onEventListener.size(); i++)
                this.onEventListener.get(i).onError(data, code, msg);
        }
    }


    /**
     * With a blank siteId or userId the pass prints a stack trace and returns, leaving every
     * queued request for a later pass.
     */
    private void working() {

        if (StringUtil.isBlank(this.siteId) || StringUtil.isBlank(this.userId)) {
            try {
                throw new RuntimeException("siteId or userId is blank.");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        boolean isEmpty;
        synchronized (this.requestQueue) { isEmpty = this.requestQueue.isEmpty(); }
        // Drains the queue, including requests added while it is being drained. Each request
        // blocks until it finishes. The queue is only read under its lock, as addRequest adds.
        while (!isEmpty) {
            Download9Request request;
            synchronized (this.requestQueue) { request = this.requestQueue.poll(); }
            if (request != null)
                this.workingRequest(request);
            synchronized (this.requestQueue) { isEmpty = this.requestQueue.isEmpty(); }
        }

        // While downloading is enabled and canDownload holds, each pass ends by queueing another
        // enable request, which the next pass handles.
        synchronized (this) {
            if (this.isEnableDownloading() && this.canDownload())
                this.onChangeEnableStatus();
        }

    }


    /**
     * True while a forked handler is running; cleared by onFInishRequestMod under the queue lock.
     */
    private boolean isWorkingRequest = false;
    /**
     * Clearing the flag releases the wait loop in workingRequest. The argument is not used.
     */
    public void onFInishRequestMod(RequestMod requestMod) {
        synchronized (this.requestQueue) {
            this.isWorkingRequest = false;
        }
    }
    /**
     * Adds under the queue lock, so it can be called from WorkManager callbacks, network callbacks
     * and handlers alike.
     */
    public void addRequest(Download9Request request) {
        synchronized (this.requestQueue) {
            this.requestQueue.add(request);
        }
    }
    /**
     * Sets the flag before forking, so a handler that finishes at once cannot clear it before it
     * is set. It then polls every 100 ms until the flag is cleared, which keeps requests running
     * one at a time.
     */
    private void workingRequest(Download9Request request) {
        synchronized (this.requestQueue) {
            this.isWorkingRequest = true;
        }

        this._workingRequest(request);

        // 요청 처리가 끝나 onFInishRequestMod가 호출될 때까지 대기
        while (true) {

            synchronized (this.requestQueue) {
                if (!this.isWorkingRequest)
                    break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ignore) { }
        }
    }
    /**
     * Maps each status to its handler class and returns the result of fork; P_START_SERVICE falls
     * through to return false without forking.
     */
    private boolean _workingRequest(Download9Request request) {
        switch (request.requestType) {
            case POPED:
                return new RequestPoped(this, request).fork();
            case ENQUEUED:
                return new RequestEnqueued(this, request).fork();
            case RUNNING:
                return new RequestRunning(this, request).fork();
            case REQ_PAUSE:
                return new RequestReqPause(this, request).fork();
            case REQ_STOP:
                return new RequestReqStop(this, request).fork();
            case PAUSED:
                return new RequestPaused(this, request).fork();
            case COMPLETE:
                return new RequestComplete(this, request).fork();
            case FAILED:
                return new RequestFailed(this, request).fork();
            case STOPED:
                return new RequestStoped(this, request).fork();
            case P_DELETED:
                return new RequestDeleted(this, request).fork();
            case P_START_SERVICE: break;
            case P_DISABLE_DOWNLOAD:
                return new ProtoDisableNetwork(this, request).fork();
            case P_ENABLE_DOWNLOAD:
                return new ProtoEnableNetwork(this, request).fork();
            case P_CONT_DOWNLOAD:
                return new ProtoContinueDownload(this, request).fork();
        }
        return false;
    }

    @Override
    public void onChangeNetworkState(NetworkStateReceiver.NetworkState state) {
        boolean enableNetwork;
        switch (state) {
            case WIFI:
                enableNetwork = true;
                break;
            case MOBILE:
                enableNetwork = DownloadService8Settings.instance().getEnableDataDownload(this.application);
                break;
            default:
                enableNetwork = false;
                break;
        }
        if (enableNetwork) {
            if (this.canDownload()) {
                Log.v(Download9Manager.TAG, "        >> service: onChangedNetworkState: running");
                this.onChangeEnableStatus();
            } else {
                Log.w(Download9Manager.TAG, "        >> service: onChangedNetworkState: no canDownload");
            }
        } else {
            Log.v(Download9Manager.TAG, "        >> service: onChangedNetworkState: No Network");
            this.onChangeDisableStatus(Download9Code.E_DISABLE_NETWORK);
        }
    }

    @Override
    public void onChangeAirplaneMode(boolean isAirplaneMode) {
        if (isAirplaneMode) {
            Log.v(Download9Manager.TAG, "        >> service: onChangedAirplaneMode: " + isAirplaneMode);
            this.onChangeDisableStatus(Download9Code.E_DISABLE_AIRPLANE);
        } else {
            if (this.canDownload()) {
                Log.v(Download9Manager.TAG, "        >> service: onChangedAirplaneMode: running");
                this.onChangeEnableStatus();
            } else {
                Log.v(Download9Manager.TAG, "        >> service: onChangedAirplaneMode: no canDownload");
            }
        }
    }

    /**
     * Starts true. The enable and disable methods set it under the manager lock, and working reads
     * it under the same lock.
     */
    private boolean _isEnableDownloading = true;

    public boolean isEnableDownloading() {
        return this._isEnableDownloading;
    }

    /**
     * The flag change and the queued request happen together under the manager lock, as in
     * onChangeEnableStatus, so a concurrent enable cannot slip in between them.
     */
    private void onChangeDisableStatus(Download9Code code) {

        synchronized (this) {
            this._isEnableDownloading = false;
            Data data = new Data.Builder()
                    .putString("appId", Download9Manager.appId())
                    .putString("siteID", this.siteId)
                    .putString("userID", this.userId)
                    .build();

            this.addRequest(new Download9Request(Download9Status.P_DISABLE_DOWNLOAD, data));
        }
    }
    private void onChangeEnableStatus() {

        synchronized (this) {
            this._isEnableDownloading = true;

            Data data = new Data.Builder()
                    .putString("appId", Download9Manager.appId())
                    .putString("siteID", this.siteId)
                    .putString("userID", this.userId)
                    .build();

            this.addRequest(new Download9Request(Download9Status.P_ENABLE_DOWNLOAD, data));
        }
    }

    /**
     * Returns false when the application is not an IMGApplication; otherwise true only when
     * airplane mode is off and NetworkUtils reports that downloading is possible.
     */
    private boolean canDownload() {
        IMGApplication app = null;
        if (this.application instanceof IMGApplication)
            app = (IMGApplication) this.application;

        if (app != null) {
            boolean isAirplane = app.isAirplaneMode2();
            boolean isNetwork = NetworkUtils.canDownload(this.application);

            return !isAirplane && isNetwork;
        }
        return false;
    }
}
