/*
 * Exposes the download service to bound clients through an IDownloadService8 stub and pushes
 * download events back to the clients that registered callbacks. onBind hands out the single
 * mBinder instance, and each stub method forwards to an abstract hook that a subclass implements,
 * so client requests end up in the subclass's bookkeeping. Callbacks are kept in a
 * RemoteCallbackList that is locked on itself for registration and for every broadcast. Each
 * broadcast method walks a snapshot of that list between beginBroadcast and finishBroadcast.
 * broadcastOnFinishDownload also deletes a cancelled item's stored record before telling clients.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.DownloadClientBox;
import kr.ixtevio.lib.zoneplayer.service.download8.data.CertificateStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.etc.DSLog;
import kr.ixtevio.lib.zoneplayer.service.download8.interfaces.IDownloadService8;
import kr.ixtevio.lib.zoneplayer.service.download8.interfaces.IDownloadService8Callback;

public abstract class DownloadService8Bind extends DownloadService8Base {
    /**
     * Registered client callbacks. Register, unregister and every broadcast synchronize on this
     * object, so a registration cannot interleave with a broadcast pass and beginBroadcast calls
     * never nest, which RemoteCallbackList does not allow.
     */
    private final RemoteCallbackList<IDownloadService8Callback> mCallbacks = new RemoteCallbackList<>();

    @Override
    public IBinder onBind(Intent intent) {
        DSLog.log("DownloadService8", "      >> service: onBind");
        // Every bind gets the same stub, so all clients share one binder and one callback list.
        return mBinder;
    }

    /**
     * Calls from other processes reach this stub on binder threads, so the subclass hooks it
     * forwards to can run concurrently with each other and with the service's own threads.
     */
    protected final IDownloadService8.Stub mBinder = new IDownloadService8.Stub() {


        @Override
        public List<DownloadItem> loadDownloads(String siteCode) {
            return onLoadDownloadsFromClient(siteCode);
        }

        @Override
        public boolean startDownload(DownloadItem downloadItem) {
            return onStartDownloadFromClient(downloadItem);
        }

        @Override
        public boolean stopDownload(DownloadItem downloadItem) {
            return onStopDownloadFromClient(downloadItem);
        }

        @Override
        public boolean cancelDownload(DownloadItem downloadItem) {
            return onCancelDownloadFromClient(downloadItem);
        }

        @Override
        public boolean stopAll() {
            return onStopAllFromClient();
        }

        @Override
        public boolean cancelAll() {
            return onCancelAllFromClient();
        }

        @Override
        public List<DownloadItem> getDownloadingList() {
            return onGetDownloadingListFromClient();
        }

        @Override
        public int getDownloadingSize() {
            return onGetDownloadingSizeFromClient();
        }

        @Override
        public List<DownloadItem> getDownloadedList() {
            return onGetDownloadedListFromClient();
        }

        @Override
        public int getDownloadedSize() {
            return onGetDownloadedSizeFromClient();
        }

        @Override
        public List<DownloadItem> getDownloadAllList(boolean containsCancelItem) {
            // containsCancelItem is passed through unchanged; the hook decides whether items with
            // CANCEL status are included.
            return getDownloadAllListFromClient(containsCancelItem);
        }

        @Override
        public int getDownloadAllSize(boolean containsCancelItem) {
            return getDownloadAllSizeFromClient(containsCancelItem);
        }

        @Override
        public DownloadItem findDownloadItem(DownloadItem downloadItem) {
            return onFindDownloadItemFromClient(downloadItem);
        }

        @Override
        public boolean registerCallback(IDownloadService8Callback callback) {
            DSLog.log("DownloadService8", "      >> service: registerCallback");
            synchronized (mCallbacks) {
                // A false result means the callback was not added, for example because the
                // caller's process has already died.
                return mCallbacks.register(callback);
            }
        }

        @Override
        public boolean unregisterCallback(IDownloadService8Callback callback) {
            DSLog.log("DownloadService8", "      >> service: unregisterCallback");
            synchronized (mCallbacks) {
                // Returns false when the callback was not registered.
                return mCallbacks.unregister(callback);
            }
        }
    };

    public void broadcastStartDownload(DownloadItem item) {
        DSLog.log("DownloadService8", "      << service: broadcastStartDownload");

        synchronized (mCallbacks) {
            // beginBroadcast snapshots the registered callbacks and returns their count;
            // getBroadcastItem is only valid for indexes below N until finishBroadcast is called.
            final int N = mCallbacks.beginBroadcast();
            try {
                for (int i=0; i<N; i++) {
                    try {
                        // A RemoteException from one client is printed and the loop moves on, so
                        // the other clients still get the event.
                        mCallbacks.getBroadcastItem(i).onStartDownload(item);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                        e.printStackTrace();
                    }
                }
            } finally {
                // Done in finally because skipping it would make the next beginBroadcast throw
                // IllegalStateException and block every later broadcast.
                mCallbacks.finishBroadcast();
            }
        }
    }

    public void broadcastCertificateStatus(DownloadItem item, CertificateStatus certStatus, String errorMessage) {
        // certStatus must not be null: both this log line and the loop below call methods on it.
        DSLog.log("DownloadService8", "      << service: broadcastCertificateStatus. certStatus: "+certStatus.name()+", errorMessage: "+errorMessage);

        synchronized (mCallbacks) {
            final int N = mCallbacks.beginBroadcast();
            try {
                for (int i=0; i<N; i++) {
                    try {
                        // Clients receive certStatus.getValue(), not the enum itself, together
                        // with the error message as given.
                        mCallbacks.getBroadcastItem(i).onChangeCertificateStatus(item, certStatus.getValue(), errorMessage);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                        e.printStackTrace();
                    }
                }
            } finally {
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Unlike the other broadcasts this one writes no log entry. fileIndex and fileSize are passed
     * to every client unchanged.
     */
    public void broadcastOnChangeContentsProgress(DownloadItem item, long fileIndex, long fileSize) {
        synchronized (mCallbacks) {
            final int N = mCallbacks.beginBroadcast();
            try {
                for (int i=0; i<N; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).onChangeContentsProgress(item, fileIndex, fileSize);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                        e.printStackTrace();
                    }
                }
            } finally {
                mCallbacks.finishBroadcast();
            }
        }
    }

    public void broadcastOnFinishDownload(DownloadItem item) {
        // The item's status and reason must not be null, because this log line calls name() on
        // both before anything else runs.
        DSLog.log("DownloadService8", "      << service: onFinishDownload. status: "+item.getStatus().name()+", reason: "+item.getReason().name()+", errorMessage: "+item.getErrorMessage());

        // Only a CANCEL finish removes the stored record, and it does so before the broadcast, so
        // the deletion has already been attempted when clients get onFinishDownload.
        if( item.getStatus() == DownloadStatus.CANCEL) {
            ContentsDatabaseImpl database = ContentsDatabaseImpl.getInstance(this);
            // Without a database instance the deletion is skipped silently, but clients are still
            // notified.
            if (database != null) {
                try {
                    DownloadClientBox.deleteItem(database, item.getDownloadData(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (mCallbacks) {
            final int N = mCallbacks.beginBroadcast();
            try {
                for (int i=0; i<N; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).onFinishDownload(item);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                        e.printStackTrace();
                    }
                }
            } finally {
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Each hook below backs the stub method with the matching name; the subclass supplies the
     * actual list handling.
     */
    protected abstract List<DownloadItem> onLoadDownloadsFromClient(String siteCode);

    protected abstract boolean onStartDownloadFromClient(DownloadItem item);

    protected abstract boolean onStopDownloadFromClient(DownloadItem item);

    protected abstract boolean onCancelDownloadFromClient(DownloadItem item);

    protected abstract boolean onCancelAllFromClient();

    protected abstract boolean onStopAllFromClient();

    /**
     * Not called by the stub; it is the status test the subclass uses when building the
     * downloading list and count.
     */
    protected abstract boolean isDownloadingItem(DownloadItem item);

    protected abstract List<DownloadItem> onGetDownloadingListFromClient();

    protected abstract int onGetDownloadingSizeFromClient();

    /**
     * Not called by the stub; it is the status test the subclass uses when building the downloaded
     * list and count.
     */
    protected abstract boolean isDownloadedItem(DownloadItem item);

    protected abstract List<DownloadItem> onGetDownloadedListFromClient();

    protected abstract int onGetDownloadedSizeFromClient();

    protected abstract List<DownloadItem> getDownloadAllListFromClient(boolean containsCancelItem);

    protected abstract int getDownloadAllSizeFromClient(boolean containsCancelItem);

    protected abstract DownloadItem onFindDownloadItemFromClient(DownloadItem downloadItem);
}
