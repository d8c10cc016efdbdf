/*
 * Gives an activity a front end to download9. The siteId and userId set through the fluent setters
 * are pushed into the Download9Manager singleton before every start, stop, delete or listener
 * call. Registered listeners are served through one forwarding listener; it is attached to the
 * manager when the first listener arrives, detached when the last one leaves, and replays each
 * event on the UI thread. The first addEventListener also starts watching WorkManager jobs tagged
 * DOWNLOAD_TAG for the activity's lifecycle, and each WorkInfo is fed to the manager. Queue and
 * downloaded lists are read on new background threads.
 */
package kr.ixtevio.lib.zoneplayer.service.download9;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4;
import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class Download9Client {
    public static final String TAG = "Download9Client";
    public static final String DOWNLOAD_TAG = "DOWNLOAD_TAG";
    /**
     * Supplies the UI thread for event delivery, the lifecycle owner for the WorkManager observer,
     * and the Context for database and WorkManager calls.
     */
    private final AppCompatActivity activity;
    private String siteId;
    private String userId;
    /**
     * Set once the WorkManager observer is attached, so later addEventListener calls do not attach
     * another one.
     */
    private boolean isReadyListener = false;
    private final ArrayList<OnDownload9EventListener> listeners = new ArrayList<>();
    /**
     * Forwards each manager event to every registered listener on the UI thread. It iterates a
     * copy, so a listener can add or remove listeners during delivery. A listener that throws is
     * logged and the rest still run.
     */
    private OnDownload9EventListener onEventListener = new OnDownload9EventListener() {
        @Override
        public void onChangeStatus(Download9QueueData queueData, Download9Status oldStatus, Download9Status newStatus) {
            activity.runOnUiThread(() -> {
                Iterator<OnDownload9EventListener> iter = copyListeners().iterator();
                while (iter.hasNext()) {
                    try {
                        iter.next().onChangeStatus(queueData, oldStatus, newStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        @Override
        public void onProgress(Download9QueueData download9QueueData, long current, long total, int percent) {
            activity.runOnUiThread(() -> {
                Iterator<OnDownload9EventListener> iter = copyListeners().iterator();
                while (iter.hasNext()) {
                    try {
                        iter.next().onProgress(download9QueueData, current, total, percent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onError(Data inputData, Download9Code errorCode, String errorMsg) {
            activity.runOnUiThread(() -> {
                Iterator<OnDownload9EventListener> iter = copyListeners().iterator();
                while (iter.hasNext()) {
                    try {
                        iter.next().onError(inputData, errorCode, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    public Download9Client(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The copy is taken under the same lock that addEventListener and removeEventListener hold.
     */
    private ArrayList<OnDownload9EventListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public Download9Client setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }

    public Download9Client setUserId(String userId) {
        this.userId = userId;
        return this;
    }


    /**
     * 다운로드 대기열을 불러온다. 리스너는 작업 스레드에서 호출된다.
     */
    public Download9Client loadQueue(OnQueueListListener listener) {
        // siteId and userId are copied into the thread when loadQueue is called, so later setter
        // calls do not change this query.
        thread(thread -> {
            List<Download9QueueData> all = DatabaseManager9.getDownloadQueueTable(activity).all(thread.siteId, thread.userId);
            thread.onQueueListListener.onQueueList(all);
        }).setSiteId(siteId).setUserId(userId).setOnQueueListListener(listener).start();
        return this;
    }


    /**
     * 다운로드 완료 목록을 불러온다. 리스너는 작업 스레드에서 호출된다.
     */
    public void loadDownloadedList(Context context, OnDownloadedListListener listener) {
        thread((thread) -> {
            // Unlike loadQueue, this reads the client's siteId when the thread runs, not when the
            // method is called, and filters by site only.
            ArrayList<ZoneDownloadData> list = ContentsDatabase4.getInstance(context).getFileInfoBySiteID(siteId);

            thread.onDownloadedListListener.onDownloadedList(list);
        }).setOnDownloadedListListener(listener).start();
    }


    /**
     * Runs on the caller's thread and returns the first record of the current site whose fileName
     * equals the argument exactly. Returns null for a blank name or when nothing matches.
     */
    public ZoneDownloadData getDownloadedData(Context context, String fileName) {
        boolean notEmpty = StringUtil.isNotBlank(fileName);

        if (notEmpty) {
            ArrayList<ZoneDownloadData> list = ContentsDatabase4.getInstance(context).getFileInfoBySiteID(siteId);
            Iterator<ZoneDownloadData> iter = list.iterator();
            while (iter.hasNext()) {
                ZoneDownloadData data = iter.next();
                if (StringUtil.isNotBlank(data.fileName) && data.fileName.equals(fileName)) return data;
            }
        }
        return null;
    }


    public Download9Client startService() {
        getManager().startService();
        return this;
    }



    public void startDownload(Data inputData) {
        getManager().startDownload(inputData);
    }

    public void stopDownload(Data inputData) {
        getManager().stopDownload(inputData);
    }


    public void deleteDownload(Data inputData) {
        getManager().deleteDownload(inputData);
    }


    private Download9Manager getManager() {
        // Blank ids are only logged; the manager is still configured with them and the call goes
        // on.
        if (StringUtil.isBlank(siteId) || StringUtil.isBlank(userId)) {
            Log.e(TAG, "siteId or userId is blank.");
        }
        return Download9Manager.instance().setSiteId(siteId).setUserId(userId);
    }


    /**
     * 다운로드 작업 상태 변경을 액티비티 생명주기에 맞춰 관찰한다.
     */
    private void initReadyListener() {
        LiveData<List<WorkInfo>> workInfosByTag = WorkManager.getInstance(activity).getWorkInfosByTagLiveData(DOWNLOAD_TAG);
        // The observer is bound to the activity, so updates stop when the activity is destroyed.
        // Null entries are skipped, and a failing update is logged without stopping the rest of
        // the list.
        workInfosByTag.observe(activity, list -> {
            for (WorkInfo workInfo : list) {
                if(workInfo != null) {
                    try {
                        Download9Manager.instance().onUpdateWorkInfo(workInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public Download9Client addEventListener(OnDownload9EventListener listener) {
        synchronized (listeners) {
            // Removing first keeps a listener from being stored twice. Re-adding the only listener
            // empties the list, which detaches the forwarder, and then attaches it again when the
            // size returns to 1.
            removeEventListener(listener);
            listeners.add(listener);
            if (listeners.size() == 1) {
                getManager().addEventListener(onEventListener);
            }
        }

        if (!isReadyListener) {
            initReadyListener();
            isReadyListener = true;
        }

        return this;
    }

    public Download9Client removeEventListener(OnDownload9EventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            // Detaches the forwarder whenever the list ends up empty, including when the listener
            // was never added.
            if (listeners.isEmpty()) {
                getManager().removeEventListener(onEventListener);
            }
            return this;
        }
    }

    public Download9Client printWorkerList() {
        // SUCCEEDED is the only state left out, so finished jobs are not listed.
        WorkQuery query = WorkQuery.fromStates(Arrays.asList(
                WorkInfo.State.FAILED,
                WorkInfo.State.CANCELLED,
                WorkInfo.State.BLOCKED,
                WorkInfo.State.ENQUEUED,
                WorkInfo.State.RUNNING
        ));
        ListenableFuture<List<WorkInfo>> workInfos = WorkManager.getInstance(activity).getWorkInfos(query);
        Log.w(TAG, "작업목록: ====================================");
        // The header line is logged at once. The entries are logged later, on a new single-thread
        // executor, when the query completes.
        workInfos.addListener(() -> {
            try {
                List<WorkInfo> list = workInfos.get();
                for (WorkInfo wi : list) {
                    try {
                        UUID id = wi.getId();
                        WorkInfo.State state = wi.getState();
                        Log.w(TAG, "작업목록: " + id + ", " + state);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, Executors.newSingleThreadExecutor());

        return this;
    }



    /**
     * The returned thread is configured by the chained setters and must still be started.
     */
    private WorkThread thread(WorkRunnable run) {
        return new WorkThread(run);
    }


    /////////////////////////////////////////// interfaces /////////////////////////////////////////
    private interface WorkRunnable {
        void run(WorkThread thread);
    }

    /**
     * Carries the query parameters and callbacks as fields, so the WorkRunnable lambda reads them
     * from its thread argument.
     */
    private class WorkThread extends Thread {
        private final WorkRunnable run;
        public String siteId;
        public String userId;
        public OnQueueListListener onQueueListListener;
        public OnDownloadedListListener onDownloadedListListener;

        public WorkThread(WorkRunnable run) {
            this.run = run;
        }

        @Override
        public void run() {
            run.run(this);
        }

        public WorkThread setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public WorkThread setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public WorkThread setOnQueueListListener(OnQueueListListener onQueueListListener) {
            this.onQueueListListener = onQueueListListener;
            return this;
        }

        public WorkThread setOnDownloadedListListener(OnDownloadedListListener onDownloadedListListener) {
            this.onDownloadedListListener = onDownloadedListListener;
            return this;
        }
    }

    public interface OnDownloadedListListener {
        void onDownloadedList(List<ZoneDownloadData> list);
    }

    public interface OnQueueListListener {
        void onQueueList(List<Download9QueueData> list);
    }
}
