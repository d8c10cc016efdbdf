/*
 * Implements DownloadClient by binding to DownloadService8 and forwarding each call over the
 * IDownloadService8 binder. startService can first start the service in the foreground, then
 * binds; when the connection arrives, the binder is stored and a callback stub is registered with
 * it. Service events reach the stub on binder threads and are reposted to the main looper for the
 * OnDownloadClientListener. A non-null dsBinder is the connection state that every forwarding
 * method checks; when it is null or a RemoteException occurs, methods return false, 0, null or an
 * empty list, and the single-item calls also record the reason on the item. Static helpers list
 * and delete downloaded files through ContentsDatabaseImpl without needing the service.
 */
package kr.ixtevio.lib.zoneplayer.service.download8;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.data.CertificateStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.interfaces.IDownloadService8;
import kr.ixtevio.lib.zoneplayer.service.download8.interfaces.IDownloadService8Callback;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8;

public class DownloadClientBox implements DownloadClient {
    private static final String TAG = "DownloadClient";

    private final Context context;
    private final OnDownloadClientListener onDownloadListener;
    /**
     * Tied to the main looper so listener calls made from binder-thread callbacks run on the main
     * thread.
     */
    private final Handler mainHandler;

    /**
     * Returns the interface type. Nothing is bound until startService is called.
     */
    public static DownloadClient create(final Context context, final OnDownloadClientListener onDownloadListener) {
        return new DownloadClientBox(context, onDownloadListener);
    }

    private DownloadClientBox(final Context context, final OnDownloadClientListener onDownloadListener) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * Null until _onServiceConnected receives a non-null IBinder, and set back to null by
     * stopService and _onServiceDisconnected. isBind and available read it.
     */
    private IDownloadService8 dsBinder;
    /**
     * Recorded by startService so that stopService calls context.stopService only when the service
     * was started, not just bound.
     */
    private boolean isForegroundService;
    /**
     * Kept in a field because unbindService needs the same ServiceConnection instance that
     * bindService was given.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _onServiceDisconnected(name);
        }
    };

    @Override
    public List<DownloadItem> loadDownloads(String siteId) {
        // Unlike the list getters below, which return null, this path gives an empty list when not
        // connected or when the call fails.
        if (!isBind()) {
            DSLog.error(TAG, "loadDownloads: No binding");
            return new ArrayList<>();
        }


        try {
            return dsBinder.loadDownloads(siteId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Binding is asynchronous: isBind stays false until onServiceConnected runs later on the main
     * thread, so forwarding methods called right after this return their not-connected results.
     */
    @Override
    public void startService(boolean forgroundService) {
        DSLog.log(TAG, ">> client: start service");
        this.isForegroundService = forgroundService;
        if (forgroundService) {
            try {
                Intent baIntent = new Intent(this.context, DownloadService8.class);
                // From API 26 a started service that should run in the foreground must be started
                // with startForegroundService. Both branches send the same action string, and a
                // failure is printed without stopping the bind step below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    baIntent.setAction("ixtevio.zoneplayer.download8.START_FOREGROUND_SERVICE");
                    this.context.startForegroundService(baIntent);
                } else {
                    baIntent.setAction("ixtevio.zoneplayer.download8.START_FOREGROUND_SERVICE");
                    this.context.startService(baIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DSLog.log(TAG, "  >> client: start bind");
        try {
            // BIND_AUTO_CREATE creates the service if it is not running, so binding works even
            // when no foreground start was requested.
            this.context.bindService(new Intent(this.context, DownloadService8.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopService() {
        DSLog.log(TAG, "  >> client: stop bind");
        // Unregistering has to happen before dsBinder is cleared, because it needs the binder. The
        // flags are cleared whether or not it succeeds.
        try {
            if (dsBinder != null) dsBinder.unregisterCallback(downloadServiceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this._isRegisteredCallback = false;
        // With dsBinder already null, a later _onServiceDisconnected does nothing, so the listener
        // gets no onServiceDisconnected after an explicit stop.
        dsBinder = null;
        try {
            // unbindService throws when this connection is not bound, for example if stopService
            // runs twice; that is caught here.
            this.context.unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DSLog.log(TAG, ">> client: stop service");
        try {
            if (this.isForegroundService)
                this.context.stopService(new Intent(this.context, DownloadService8.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isBind() {
        return this.dsBinder != null;
    }

    /**
     * True only after registerCallback on the current binder returned true; reset on stop and
     * disconnect.
     */
    private boolean _isRegisteredCallback = false;

    @Override
    public boolean isRegisteredCallback() {
        return this._isRegisteredCallback;
    }

    @Override
    public boolean available() {
        return this._isRegisteredCallback && this.dsBinder != null;
    }

    /**
     * Each callback logs where it does so, then posts to mainHandler. The listener null check runs
     * later on the main thread. Posting while holding the stub's own lock makes binder threads
     * enqueue their events one at a time.
     */
    private final IDownloadService8Callback downloadServiceCallback = new IDownloadService8Callback.Stub() {

        @Override
        public void onStartDownload(final DownloadItem item) {
            DSLog.log(TAG, " << client: onStartDownload: " + item.getStatus().name());
            synchronized (downloadServiceCallback) {
                mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onStartDownload(item);
                    }
                });
            }
        }

        @Override
        public void onChangeCertificateStatus(final DownloadItem item, final int certStatus, final String error) {
            // certStatus crosses the binder as an int and is mapped to CertificateStatus with
            // fromValue, once for the log and again for the listener.
            DSLog.log(TAG, " << client: onChangeCertificateStatus: certStatus: " + CertificateStatus.fromValue(certStatus).name() + " error:" + error);
            synchronized (downloadServiceCallback) {
                mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onChangeCertificateStatus(item, CertificateStatus.fromValue(certStatus), error);
                    }

                });
            }
        }

        @Override
        public void onChangeContentsProgress(final DownloadItem item, final long currentBytes, final long totalBytes) {
            synchronized (downloadServiceCallback) {
                mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onChangeContentsProgress(item, currentBytes, totalBytes);
                    }
                });
            }
        }

        @Override
        public void onFinishDownload(final DownloadItem item) {
            DSLog.log(TAG, " << client: onFinishDownload: status: " + item.getStatus().name() + ", reason: " + item.getReason().name() + ", error: " + item.getErrorMessage());
            synchronized (downloadServiceCallback) {
                mainHandler.post(() -> {
                    if (onDownloadListener != null) {
                        onDownloadListener.onFinishDownload(item);
                    }

                });
            }
        }
    };


    private void _onServiceConnected(ComponentName name, IBinder service) {
        // A null IBinder leaves dsBinder unset and the listener is not told, so isBind stays
        // false.
        if (service == null) {
            DSLog.error(TAG, " << client: onServiceConnected: servie is null.");
            return;
        }

        dsBinder = IDownloadService8.Stub.asInterface(service);
        // Reset before the attempt so a RemoteException leaves it false rather than holding a
        // value from an earlier connection.
        this._isRegisteredCallback = false;
        try {
            this._isRegisteredCallback = dsBinder.registerCallback(downloadServiceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (!_isRegisteredCallback) {
            DSLog.error(TAG, " << client: onServiceConnected: failed registerDownloadServiceCallback");
        } else {
            DSLog.log(TAG, " << client: onServiceConnected: success registerDownloadServiceCallback");
        }

        // The listener is notified even when registration failed, so it should check available()
        // rather than assume events will arrive.
        if (onDownloadListener != null) {
            onDownloadListener.onServiceConnected(this);

        }

    }

    /**
     * Acts only while dsBinder is set, so each connection produces at most one
     * onServiceDisconnected. Unregistering on a binder whose service has gone may throw
     * RemoteException, which is caught.
     */
    private void _onServiceDisconnected(ComponentName name) {
        if (dsBinder != null) {
            try {
                dsBinder.unregisterCallback(downloadServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            this._isRegisteredCallback = false;
            dsBinder = null;
            DSLog.log(TAG, " << client: disconnected");

            if (onDownloadListener != null) {
                onDownloadListener.onServiceDisconnected(this);
            }
        }
    }


    @Override
    public boolean startDownload(DownloadItem item) {
        DSLog.log(TAG, " >> client: startDownload");
        if (!isBind()) {
            // The reason is written onto the caller's item, so the caller can read it after a
            // false return.
            item.setFatal(DownloadReason.NO_BIND, "No binding");
            DSLog.error(TAG, "  !! client: startDownload: no binding");
            return false;
        }
        // init runs only after the binding check passes and before the item is sent to the
        // service.
        item.init();
        boolean success = false;
        try {
            success = dsBinder.startDownload(item);
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: startDownload: exception: " + e.getMessage());
            e.printStackTrace();
            item.setFatal(DownloadReason.ERROR, e.getMessage());
            return false;
        }
        return success;
    }

    @Override
    public boolean stopDownload(DownloadItem item) {
        DSLog.log(TAG, " >> client: stopDownload");
        if (!isBind()) {
            item.setFatal(DownloadReason.NO_BIND, "No binding");
            DSLog.error(TAG, "  !! client: stopDownload: no binding");
            return false;
        }

        // findDownloadItem also returns null on a RemoteException, so a binder error during the
        // lookup is reported here as NOT_FOUND_DOWNLOAD_ITEM rather than ERROR.
        DownloadItem downloadItem = findDownloadItem(item);
        if (downloadItem == null) {
            item.setFailed(DownloadReason.NOT_FOUND_DOWNLOAD_ITEM, "stopDownload 대상을 찾지 못함");
            DSLog.error(TAG, "  !! client: stopDownload: 대상을 찾지 못함");
            return false;
        }

        boolean success = false;
        try {
            // The caller's item is what goes to the service; the looked-up downloadItem is used
            // only as an existence check.
            success = dsBinder.stopDownload(item);
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: stopDownload: exception: " + e.getMessage());
            e.printStackTrace();
            item.setFatal(DownloadReason.ERROR, e.getMessage());
            return false;
        }
        return success;
    }

    @Override
    public boolean cancelDownload(DownloadItem item) {
        DSLog.log(TAG, " >> client: cancelDownload");
        if (!isBind()) {
            item.setFatal(DownloadReason.NO_BIND, "No binding");
            DSLog.error(TAG, "  !! client: cancelDownload: no binding");
            return false;
        }

        DownloadItem downloadItem = findDownloadItem(item);
        if (downloadItem == null) {
            item.setFailed(DownloadReason.NOT_FOUND_DOWNLOAD_ITEM, "cancelDownload 대상을 찾지 못함");
            DSLog.error(TAG, "  !! client: cancelDownload: 대상을 찾지 못함");
            return false;
        }

        boolean success = false;
        try {
            // Here the service's own copy found above is sent, while failures are still recorded
            // on the caller's item.
            success = dsBinder.cancelDownload(downloadItem);
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: cancelDownload: exception: " + e.getMessage());
            e.printStackTrace();
            item.setFatal(DownloadReason.ERROR, e.getMessage());
            return false;
        }
        return success;
    }

    @Override
    public boolean stopAll() {
        DSLog.log(TAG, " >> client: stopAll");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: stopAll: no binding");
            return false;
        }

        boolean success = false;
        try {
            success = dsBinder.stopAll();
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: stopAll: exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return success;
    }

    @Override
    public boolean cancelAll() {
        DSLog.log(TAG, " >> client: cancelAll");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: cancelAll: no binding");
            return false;
        }

        boolean success = false;
        try {
            success = dsBinder.cancelAll();
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: cancelAll: exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return success;
    }

    @Override
    public List<DownloadItem> getDownloadingList() {
        DSLog.log(TAG, " ** client: getDownloadingList");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: getDownloadingList: no binding");
            return null;
        }
        List<DownloadItem> list;
        try {
            list = dsBinder.getDownloadingList();
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: getDownloadingList: exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return list;
    }

    @Override
    public int getDownloadingSize() {
        DSLog.log(TAG, " ** client: getDownloadingSize");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: getDownloadingSize: no binding");
            return 0;
        }

        int size = 0;
        try {
            size = dsBinder.getDownloadingSize();
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: getDownloadingSize: exception: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    /**
     * Fetches the whole list over the binder on every call, so the list may differ between two
     * calls. An index outside 0..size-1 gives null: with 3 items, i = 2 returns the third and i =
     * 3 returns null.
     */
    @Override
    public DownloadItem getDownloadingItem(int i) {
        List<DownloadItem> list = getDownloadingList();
        if (list != null) {
            synchronized (list) {
                if (list.size() > i && i >= 0) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public List<DownloadItem> getDownloadedList() {
        DSLog.log(TAG, " ** client: getDownloadedList");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: getDownloadedList: no binding");
            return null;
        }
        List<DownloadItem> list;
        try {
            list = dsBinder.getDownloadedList();
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: getDownloadedList: exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return list;
    }

    @Override
    public int getDownloadedSize() {
        DSLog.log(TAG, " ** client: getDownloadedSize");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: getDownloadedSize: no binding");
            return 0;
        }

        int size = 0;
        try {
            size = dsBinder.getDownloadedSize();
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: getDownloadedSize: exception: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    @Override
    public List<DownloadItem> getDownloadAllList(boolean isException) {
        DSLog.log(TAG, " ** client: getDownloadAllList");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: getDownloadAllList: no binding");
            return null;
        }
        List<DownloadItem> list;
        try {
            // isException is passed to the service unchanged; this class does not interpret it.
            list = dsBinder.getDownloadAllList(isException);
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: getDownloadAllList: exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return list;
    }

    @Override
    public int getDownloadAllSize(boolean isException) {
        DSLog.log(TAG, " ** client: getDownloadAllSize");
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: getDownloadAllSize: no binding");
            return 0;
        }
        int size = 0;
        try {
            size = dsBinder.getDownloadAllSize(isException);
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: getDownloadAllSize: exception: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    @Override
    public DownloadItem findDownloadItem(DownloadItem item) {
        if (!isBind()) {
            DSLog.error(TAG, "  !! client: findDownloadItem: no binding");
            return null;
        }

        DownloadItem downloadItem = null;
        try {
            downloadItem = dsBinder.findDownloadItem(item);
        } catch (RemoteException e) {
            DSLog.error(TAG, "  !! client: findDownloadItem: exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return downloadItem;
    }


    /**
     * Reads the local database directly, so it works without a bound service. It gives an empty
     * list when ContentsDatabaseImpl.getInstance returns null.
     */
    public static List<ZoneDownloadData> getDownloadedListFromLocal(final Context context, final String siteId) {
        ContentsDatabaseImpl mDb = ContentsDatabaseImpl.getInstance(context);
        if (mDb != null) {
            return mDb.getFileInfoBySiteID(siteId);
        }
        return new ArrayList<>();
    }


    /**
     * isEnableDelete can veto an item before anything is touched. A vetoed item gets no
     * onFinishDeletedItem call, while every attempted item gets exactly one, with the result.
     */
    public interface OnDeleteDownloadFileListener {
        boolean isEnableDelete(ZoneDownloadData data);

        void onFinishDeletedItem(ZoneDownloadData data, boolean isSuccessed);
    }

    /**
     * Each non-null entry is deleted on its own; a failure does not stop the loop, and results
     * reach the caller only through the listener.
     */
    public static void deleteAll(final Context context, String siteId, final OnDeleteDownloadFileListener onDeleteDownloadFileListener) {
        ContentsDatabaseImpl mDb = ContentsDatabaseImpl.getInstance(context);
        List<ZoneDownloadData> list = mDb.getFileInfoBySiteID(siteId);
        for (ZoneDownloadData item : list) {
            if (item == null) continue;
            deleteItem(mDb, item, onDeleteDownloadFileListener);
        }
    }

    /**
     * Removes the file first, then the database row, and returns true only if the row delete
     * reports at least one row removed.
     */
    public static boolean deleteItem(final ContentsDatabaseImpl mDb, final ZoneDownloadData item, final OnDeleteDownloadFileListener onDeleteDownloadFileListener) {
        if (item == null) return false;
        if (onDeleteDownloadFileListener != null && !onDeleteDownloadFileListener.isEnableDelete(item))
            return false;

        try {
            try {
                // File.delete's boolean result is ignored, so a file that is already gone or
                // cannot be removed still lets the row be deleted; only an exception stops here. A
                // blank filePath skips the file step.
                if (StringUtil.isNotBlank(item.filePath))
                    new File(item.filePath).delete();
            } catch (Exception e) {
                e.printStackTrace();
                if (onDeleteDownloadFileListener != null) {
                    onDeleteDownloadFileListener.onFinishDeletedItem(item, false);
                }
                return false;
            }

            if (mDb.deleteFileInfoDetail(item) <= 0) {
                if (onDeleteDownloadFileListener != null) {
                    onDeleteDownloadFileListener.onFinishDeletedItem(item, false);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onDeleteDownloadFileListener != null) {
                onDeleteDownloadFileListener.onFinishDeletedItem(item, false);
            }
            return false;
        }

        if (onDeleteDownloadFileListener != null) {
            onDeleteDownloadFileListener.onFinishDeletedItem(item, true);
        }
        return true;
    }


    /**
     * The four download events are delivered through mainHandler on the main thread.
     * onServiceConnected and onServiceDisconnected are called directly from the ServiceConnection
     * callbacks, and onServiceConnected fires even when callback registration failed.
     */
    public interface OnDownloadClientListener {

        void onServiceConnected(DownloadClient downloadClient);

        void onServiceDisconnected(DownloadClient downloadClient);

        void onStartDownload(final DownloadItem item);

        /**
         * statusTitle receives the error string the service sent with the certificate status.
         */
        void onChangeCertificateStatus(final DownloadItem item, CertificateStatus certStatus, String statusTitle);

        void onChangeContentsProgress(final DownloadItem item, long currentBytes, long totalBytes);

        void onFinishDownload(DownloadItem item);

    }
}
