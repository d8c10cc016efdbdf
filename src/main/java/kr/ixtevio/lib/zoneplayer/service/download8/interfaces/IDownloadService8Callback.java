/*
 * Defines a binder callback interface that carries four download events across processes: start,
 * certificate status, byte progress and finish, each for a DownloadItem. A caller holding a remote
 * binder gets a Proxy from Stub.asInterface. Each Proxy method writes the interface token, a null
 * marker plus the item, and the event's arguments into a Parcel. It then sends them as a one-way
 * transaction. Stub.onTransact on the receiving side reads the same fields in the same order and
 * calls the matching method on the concrete Stub subclass, so write order and read order must stay
 * identical.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;

public interface IDownloadService8Callback extends android.os.IInterface {
    String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.service.download8.interfaces.IDownloadService8Callback";

    void onStartDownload(DownloadItem item) throws RemoteException;

    void onChangeCertificateStatus(DownloadItem item, int statusCode, String statusDate) throws RemoteException;

    void onChangeContentsProgress(DownloadItem item, long curSize, long totalSize) throws RemoteException;

    void onFinishDownload(DownloadItem item) throws RemoteException;

    /**
     * Helpers that prefix a Parcelable with an int marker, 1 for present and 0 for null, so a null
     * DownloadItem can cross the binder and come back as null.
     */
    @SuppressWarnings("unused")
    class _Parcel {
        /**
         * Read the typed object from a {@link Parcel}.
         *
         * @param in      The {@link Parcel} to read data from.
         * @param creator The {@link Parcelable.Creator} capable of handling the type.
         * @return The {@link Parcelable} object.
         */
        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> creator) {
            // A zero marker means the writer sent null, so only the int is consumed and the
            // creator is never called.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        /**
         * Write the typed object to a {@link Parcel}.
         *
         * @param out The {@link Parcel} to write data into.
         * @param val The {@link Parcelable} to write data from.
         * @param parcelableFlags Flags required to write parcels.
         */
        private static <T extends Parcelable> void writeTypedObject(
                Parcel out, T val, int parcelableFlags) {
            // The marker must be written before the object because readTypedObject reads the int
            // first to decide whether any object bytes follow.
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }
    }


    /**
     * Default implementation for IDownloadService8Callback.
     */
    class Default implements IDownloadService8Callback {
        /**
         * These no-op bodies let Default stand in wherever a callback is required but no events
         * need handling.
         */
        @Override
        public void onStartDownload(DownloadItem item) throws RemoteException {
        }

        @Override
        public void onChangeCertificateStatus(DownloadItem item, int statusCode, String statusDate) throws RemoteException{
        }

        @Override
        public void onChangeContentsProgress(DownloadItem item, long curSize, long totalSize) throws RemoteException {
        }

        @Override
        public void onFinishDownload(DownloadItem item) throws RemoteException {
        }

        /**
         * Default is not backed by a binder, so it has none to return.
         */
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IDownloadService8Callback {
        /**
         * Proxy sends these codes and onTransact switches on them, so sender and receiver must
         * agree on each offset from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onStartDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onChangeCertificateStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onChangeContentsProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onFinishDownload = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so same-process callers call it directly without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadService8Callback interface,
         * generating a proxy if needed.
         */
        public static IDownloadService8Callback asInterface(IBinder obj) {
            // A null binder yields a null callback rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // A local object is returned as-is; otherwise the binder belongs to another process
            // and is wrapped in a Proxy that marshals every call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IDownloadService8Callback)) {
                return (IDownloadService8Callback) iin;
            }
            return new IDownloadService8Callback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies only to user transaction codes, so system codes such as
            // INTERFACE_TRANSACTION pass without an interface token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Answers a descriptor query by writing DESCRIPTOR into the reply.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onStartDownload: {
                    // Every case reads the null-marked item first, matching the order in which the
                    // Proxy methods write it.
                    final DownloadItem item = _Parcel.readTypedObject(data, DownloadItem.CREATOR);
                    this.onStartDownload(item);
                    break;
                }
                case TRANSACTION_onChangeCertificateStatus: {
                    final DownloadItem item = _Parcel.readTypedObject(data, DownloadItem.CREATOR);
                    // statusCode and then statusDate are read in the order
                    // onChangeCertificateStatus in Proxy writes them.
                    final int statusCode = data.readInt();
                    final String statusDate = data.readString();
                    this.onChangeCertificateStatus(item, statusCode, statusDate);
                    break;
                }
                case TRANSACTION_onChangeContentsProgress: {
                    final DownloadItem item = _Parcel.readTypedObject(data, DownloadItem.CREATOR);
                    // The two longs are read as curSize then totalSize, the same order the proxy
                    // writes them.
                    final long curSize = data.readLong();
                    final long totalSize = data.readLong();
                    this.onChangeContentsProgress(item, curSize, totalSize);
                    break;
                }
                case TRANSACTION_onFinishDownload: {
                    final DownloadItem item = _Parcel.readTypedObject(data, DownloadItem.CREATOR);
                    this.onFinishDownload(item);
                    break;
                }
                default: {
                    // Codes outside the four defined here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Nothing is written to reply because every call arrives one-way and the sender passes
            // no reply parcel.
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDownloadService8Callback {
            /**
             * The remote binder every transaction is sent through; asBinder hands it back so the
             * proxy can be compared or linked by its binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStartDownload(DownloadItem item) throws RemoteException {
                // Parcel.obtain takes a pooled parcel, which the finally block returns with
                // recycle even if transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, item, 0);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so there
                    // is no reply parcel and errors in the receiver's method are not reported back
                    // here.
                    mRemote.transact(Stub.TRANSACTION_onStartDownload, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onChangeCertificateStatus(DownloadItem item, int statusCode, String statusDate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The item goes first, then statusCode and statusDate, the order onTransact
                    // reads them.
                    _Parcel.writeTypedObject(_data, item, 0);
                    _data.writeInt(statusCode);
                    _data.writeString(statusDate);
                    mRemote.transact(Stub.TRANSACTION_onChangeCertificateStatus, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onChangeContentsProgress(DownloadItem item, long curSize, long totalSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, item, 0);
                    // curSize is written before totalSize, and the receiver reads them in that
                    // order.
                    _data.writeLong(curSize);
                    _data.writeLong(totalSize);
                    mRemote.transact(Stub.TRANSACTION_onChangeContentsProgress, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            @Override
            public void onFinishDownload(DownloadItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the null-marked item is sent for the finish event.
                    _Parcel.writeTypedObject(_data, item, 0);
                    mRemote.transact(Stub.TRANSACTION_onFinishDownload, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
