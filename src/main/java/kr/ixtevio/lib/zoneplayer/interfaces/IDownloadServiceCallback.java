/*
 * Binder callback that delivers a progress value for a task id across processes. Stub is the
 * receiving side: it unpacks incoming transactions and calls valueChanged on the implementing
 * object. Proxy is the sending side and packs the two ints into a one-way call. asInterface
 * chooses between the local object and a Proxy, and Default is a no-op implementation.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

public interface IDownloadServiceCallback extends android.os.IInterface {
    static final String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback";

    public abstract static class Stub extends android.os.Binder implements IDownloadServiceCallback {
        /**
         * Transaction code shared by Proxy and onTransact; both sides must use the same value.
         */
        static final int TRANSACTION_valueChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadServiceCallback asInterface(android.os.IBinder b) {
            if (b == null) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls go straight to it
            // without parceling.
            android.os.IInterface iin = b.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadServiceCallback) {
                return (IDownloadServiceCallback) iin;
            }
            return new Proxy(b);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // For user transaction codes, checks the interface token written by
            // writeInterfaceToken before any arguments are read.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_valueChanged: {
                    // Reads in the same order Proxy writes: task id first, then progress.
                    int taskId = data.readInt();
                    int progress = data.readInt();
                    this.valueChanged(taskId, progress);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void valueChanged(int taskId, int progress) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(taskId);
                    data.writeInt(progress);
                    // FLAG_ONEWAY means the call returns without waiting for the receiver, so no
                    // reply parcel is passed and exceptions thrown by the receiver do not reach
                    // the caller.
                    mRemote.transact(Stub.TRANSACTION_valueChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even if transact throws.
                    data.recycle();
                }
            }
        }
    }

    // AIDL
    public void valueChanged(int taskId, int progress) throws android.os.RemoteException;

    public static class Default implements IDownloadServiceCallback {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void valueChanged(int completeTaskId, int progress) throws android.os.RemoteException {

        }
    }
}
