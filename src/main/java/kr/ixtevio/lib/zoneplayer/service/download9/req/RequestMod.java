/*
 * Base class for the steps that move a download queue row from one status to the next. Each
 * subclass runs once per Download9Request. Most subclasses pass their transition to
 * onChangeStatusCommon, which loads the row under DB9Lock and runs the callback while still
 * holding the lock. Every outcome helper (success, errors, ignores) reports to the manager through
 * callFinishRequestMod exactly once per instance. The class also offers blocking cancellation of a
 * WorkManager job and a delayed helper thread.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.database9.DB9Lock;
import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public abstract class RequestMod {
    protected String tag() {
        return "RequestMod";
    }

    private final Download9Manager manager;
    private final Download9Request request;
    /**
     * Guarded by synchronized(this), so onFInishRequestMod fires at most once even if several
     * helpers are called.
     */
    private boolean isSendFinishData;

    public RequestMod(Download9Manager manager, Download9Request request) {
        this.manager = manager;
        this.request = request;
        this.isSendFinishData = false;
    }

    public Context getContext() {
        return manager.getContext();
    }

    public Download9Manager getManager() {
        return manager;
    }

    public Download9Request getRequest() {
        return request;
    }

    public Data getData() {
        return request.data;
    }

    /**
     * A missing or blank uuid becomes "", which never matches a stored row id in the subclasses'
     * equals checks.
     */
    public String getUUID() {
        final String uuid = request.data.getString("uuid");
        if (!StringUtil.isNotBlank(uuid)) return "";
        return uuid;
    }

    protected void callFinishRequestMod() {
        synchronized (this) {
            if (!isSendFinishData) {
                isSendFinishData = true;
                manager.onFInishRequestMod(this);
            }
        }
    }

    /**
     * Logs the error, forwards it to the manager, finishes the request, and always returns false
     * so callers can return its result directly.
     */
    protected boolean sendError3(Data data, Download9Code errorCode, String errorMessage) {
        Log.e(tag(), "errorCode: " + errorCode + ", errorMessage: " + errorMessage);
        getManager().sendError(data, errorCode, errorMessage);
        callFinishRequestMod();
        return false;
    }

    protected boolean sendDismatchStatusError(Data nextData, Download9Status nextStatus, Download9Status prevStatus) {
        final String filename = nextData.getString("fileName");
        Log.e(tag(), "dismatch status: nextStatus: " + nextStatus + ", prevStatus: " + prevStatus + ", fileName: " + filename);
        return sendError3(nextData, Download9Code.E_DISMATCH_STATUS, "상태 오류");
    }

    protected boolean sendUpdateStatusError(Data nextData, Download9Status nextStatus, Download9Status prevStatus) {
        final String filename = nextData.getString("fileName");
        Log.e(tag(), "updateStatusError: nextStatus: " + nextStatus + ", prevStatus: " + prevStatus + ", fileName: " + filename);
        return sendError3(nextData, Download9Code.E_DB_UPDATE_STATUS, "상태변경 실패");
    }

    protected boolean success() {
        callFinishRequestMod();
        return true;
    }

    /**
     * Ignored updates still finish the request and return true, so a stale or duplicate report is
     * not treated as an error.
     */
    protected boolean ignoreUUID(String dbUUID, String workUUID, String filename, Download9Status nextStatus, Download9Status prevStatus) {
        Log.w(tag(), "ignoreUUID: " + nextStatus + ", prevStatus: " + prevStatus + ", db: " + dbUUID + ", work: " + workUUID + ", fileName: " + filename);
        callFinishRequestMod();
        return true;
    }

    protected boolean ignoreStatus(Download9Status nextStatus, Download9Status prevStatus, String filename) {
        Log.w(tag(), "ignoreStatus: " + nextStatus + ", prevStatus: " + prevStatus + ", fileName: " + filename);
        callFinishRequestMod();
        return true;
    }

    protected abstract boolean run();

    /**
     * Runs run() on a new single-thread executor and returns true at once. The boolean result of
     * run() is discarded.
     */
    public boolean fork() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::run);
        return true;
    }

    public interface OnChangeStatusCallbackListener {
        boolean onChangeStatusCallback(Data nextData, Download9QueueTable table, Download9QueueData prevItem, Download9Status nextStatus);
    }

    /**
     * The three keys come from the passed data, but the callback receives prevItem.toData(),
     * meaning the stored row's data. A missing row gives E_DB_NOT_FOUND and false; otherwise the
     * result is true whatever the callback returns.
     */
    protected boolean onChangeStatusCommon(Data data, Download9Status nextStatus, OnChangeStatusCallbackListener listener) {
        final String siteID = data.getString("siteID");
        final String userID = data.getString("userID");
        final String filename = data.getString("fileName");
        synchronized (DB9Lock.class) {
            final Download9QueueTable table = DatabaseManager9.getDownloadQueueTable(getContext());
            final Download9QueueData prevItem = table.get(siteID, userID, filename);
            if (prevItem == null) {
                return sendError3(data, Download9Code.E_DB_NOT_FOUND, "Not found db item.");
            }
            if (listener.onChangeStatusCallback(prevItem.toData(), table, prevItem, nextStatus)) {
                return true;
            }
        }
        return true;
    }


    /**
     * Blocks the calling thread on WorkManager futures. The subclasses call it from inside the
     * DB9Lock block, so the lock is held for the whole wait.
     */
    protected boolean cancelWorker(String uuidStr) {
        final WorkManager workManager = WorkManager.getInstance(getContext());
        try {
            // A blank or malformed string such as "" throws here and falls through to the catch,
            // returning false.
            final UUID uuid = UUID.fromString(uuidStr);
            // 1. Work 존재 여부 확인
            WorkInfo workInfo = workManager.getWorkInfoById(uuid).get();
            if (workInfo == null) {
                Log.w(tag(), "No work found with ID: " + uuid);
                return false;
            }

            // 2. Work 취소 요청
            workManager.cancelWorkById(uuid);

            // 3. Work 상태 확인 (타임아웃 처리)
            long waited = 0; // 대기한 시간 (밀리초)

            // Polls every 200 ms until waited reaches 5000. That gives 25 checks, at 0, 200, ...,
            // 4800 ms, before the timeout return.
            do {
                workInfo = workManager.getWorkInfoById(uuid).get(); // 3-1. 최신 Work 정보 다시 가져오기
                if (workInfo != null) {
                    WorkInfo.State state = workInfo.getState(); // 3-2. Work 상태 반환
                    if (state == WorkInfo.State.CANCELLED) { // 3-3. 취소되었으면 true 반환
                        Log.i(tag(), "Work successfully cancelled: " + uuid);
                        return true;
                    } else if (state.isFinished()) { // 3-4. 이미 완료 상태면 false 반환
                        Log.w(tag(), "Work already finished: " + state);
                        return false;
                    }
                }

                Log.w(tag(), "Waiting for cancellation: " + uuid);
                Thread.sleep(POLL_INTERVAL_MS); // 3-5. CPU 부하를 줄이기 위해 시간 간격을 두고 반복
                waited += POLL_INTERVAL_MS;
            } while (waited < MAX_WAIT_MS); // 3-6. 타임아웃 확인

            // 3-7. 타임아웃 초과 시 종료
            Log.w(tag(), "Timeout waiting for cancellation: " + uuid);
            return false;
        } catch (Exception e) {
            e.printStackTrace(); // 4-1. 예외 스택 트레이스 출력
        }
        return false; // 4-2. 예외 발생 시 false 반환
    }

    private static final int POLL_INTERVAL_MS = 200; // 상태 확인 간격 (밀리초)
    private static final int MAX_WAIT_MS = 5000;

    protected interface WorkRunnable {
        void run(WorkThread thread);
    }

    /**
     * Sleeps sleepTime milliseconds and then hands itself to the runnable. An interrupt during the
     * sleep is swallowed, and the runnable still runs.
     */
    protected class WorkThread extends Thread {
        private final WorkRunnable runnable;
        private final int sleepTime;

        public WorkThread(WorkRunnable r, int sleep) {
            runnable = r;
            sleepTime = sleep;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                // ignore
            }
            runnable.run(this);
        }
    }

    /**
     * Only constructs the thread; the caller must call start().
     */
    protected WorkThread thread(WorkRunnable r, int sleepTime) {
        return new WorkThread(r, sleepTime);
    }


}
