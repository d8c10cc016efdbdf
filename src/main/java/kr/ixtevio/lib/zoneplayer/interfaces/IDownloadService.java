package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Binder interface of the download service (DownloadService4), written in the AIDL layout.
 * ActiveDownload carries an in-process listener and cannot be parcelled, so the service is only
 * used from its own process: asInterface hands back the service's own Stub and there is no Proxy.
 */
public interface IDownloadService extends android.os.IInterface {
    /**
     * Both attachInterface and queryLocalInterface use this key, so the local lookup finds the
     * stub.
     */
    static final String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.interfaces.IDownloadService";

    public abstract static class Stub extends android.os.Binder implements IDownloadService {

        public Stub() {
            // Registering here is what lets asInterface find this object in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process; a binder from another
         * process (or null) gives null, since no call of this interface can cross processes.
         */
        public static IDownloadService asInterface(android.os.IBinder b) {
            if (b == null) {
                return null;
            }
            android.os.IInterface iin = b.queryLocalInterface(DESCRIPTOR);
            // instanceof also rules out null. A binder from another process has no local
            // interface, so the caller gets null.
            if (iin != null && iin instanceof IDownloadService) {
                return (IDownloadService) iin;
            }
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder, so asInterface on it returns the same object.
            return this;
        }
    }

    /** 다운로드 종료 콜백을 등록한다. 등록되면 true. */
    public boolean registerCallback(IDownloadServiceCallback callback) throws android.os.RemoteException;

    public void unregisterCallback(IDownloadServiceCallback callback) throws android.os.RemoteException;

    /** 다음에 resumeDownload 로 받을 항목을 정한다. */
    public void setActiveDownload(ActiveDownload activeDownload) throws android.os.RemoteException;

    /**
     * This works on the item given by the last setActiveDownload.
     */
    public void resumeDownload() throws android.os.RemoteException;

    public void stopDownload() throws android.os.RemoteException;

    /** downloadId 가 지금 받는 항목이면 그 다운로드를 멈춘다 (받은 부분은 남는다). */
    public void cancelDownload(int downloadId) throws android.os.RemoteException;
}
