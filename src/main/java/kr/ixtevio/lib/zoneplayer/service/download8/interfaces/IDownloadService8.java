/*
 * Defines the Binder contract through which a client drives a download service in another process:
 * starting, stopping and cancelling DownloadItem downloads, listing and counting them, and
 * registering callback objects. Stub runs on the service side, where onTransact matches a
 * transaction code, reads the arguments in the agreed order, calls the implementation and writes
 * the result after a no-exception header. Proxy runs on the client side and does the reverse: it
 * writes the token and arguments, transacts synchronously and reads the reply. The _Parcel helpers
 * fix the null-marker encoding both sides share, and Default gives inert results.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;

public interface IDownloadService8 extends android.os.IInterface {
    /**
     * This is the interface token. Every Proxy call writes it first and Stub.onTransact checks it
     * with enforceInterface, so both sides must carry the identical string. It is also the key
     * asInterface uses to find a local implementation.
     */
    String DESCRIPTOR = "kr.ixtevio.lib.zoneplayer.service.download8.interfaces.IDownloadService8";

    /**
     * Base for the service-side implementation. A subclass supplies the fifteen interface methods,
     * and the Binder framework delivers each incoming call to onTransact, which dispatches to
     * them.
     */
    public static abstract class Stub extends Binder implements IDownloadService8 {

        /**
         * Transaction codes are numbered upward from FIRST_CALL_TRANSACTION in declaration order.
         * Proxy sends and onTransact dispatches on these same constants, so a client and service
         * must be built with the same numbering, or a call reaches the wrong method.
         */
        static final int TRANSACTION_loadDownloads = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopAll = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelAll = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDownloadingList = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getDownloadingSize = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getDownloadedList = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getDownloadedSize = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDownloadAllList = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getDownloadAllSize = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_findDownloadItem = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * Registers this object as the local implementation under DESCRIPTOR. That is what lets
         * asInterface return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder from a service connection into a usable interface; a null binder gives
         * null.
         */
        public static IDownloadService8 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // When the binder lives in this process, queryLocalInterface yields the Stub itself,
            // so calls run as plain method calls with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDownloadService8)
                return (IDownloadService8) iin;

            // Otherwise the binder belongs to another process, and every call must be marshalled
            // through a Proxy.
            return new IDownloadService8.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the same object that is handed out is the one that
            // receives the transactions.
            return this;
        }

        /**
         * Runs for each incoming call and returns true when the code was handled. Each case reads
         * arguments in exactly the order the matching Proxy method wrote them and calls the
         * implementation. It then writes the no-exception header before the result, because the
         * Proxy calls readException before reading anything else.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry the interface token, so only they are checked; a
            // token that does not match DESCRIPTOR makes enforceInterface reject the call.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // INTERFACE_TRANSACTION lies outside the call range and is the system's request for
            // the descriptor string, so it is answered here without touching the implementation.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_loadDownloads:
                    // A null path arrives as null, since writeString and readString carry null
                    // through.
                    List<DownloadItem> list0 = loadDownloads(data.readString());
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the items as
                    // a return value; Proxy methods write their arguments with flag 0.
                    _Parcel.writeTypedList(reply, list0, 1);
                    break;

                case TRANSACTION_startDownload:
                    // The item arrives behind a presence marker, so a client that passed null
                    // reaches the implementation as null.
                    boolean startDownload = startDownload(_Parcel.readTypedObject(data, DownloadItem.CREATOR));
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and the Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(startDownload ? 1 : 0);
                    break;

                case TRANSACTION_stopDownload:
                    boolean stopDownload = stopDownload(_Parcel.readTypedObject(data, DownloadItem.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(stopDownload ? 1 : 0);
                    break;

                case TRANSACTION_cancelDownload:
                    boolean cancelDownload = cancelDownload(_Parcel.readTypedObject(data, DownloadItem.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(cancelDownload ? 1 : 0);
                    break;

                case TRANSACTION_stopAll:
                    boolean stopAll = stopAll();
                    reply.writeNoException();
                    reply.writeInt(stopAll ? 1 : 0);
                    break;

                case TRANSACTION_cancelAll:
                    boolean cancelAll = cancelAll();
                    reply.writeNoException();
                    reply.writeInt(cancelAll ? 1 : 0);
                    break;

                case TRANSACTION_getDownloadingList:
                    List<DownloadItem> list8 = getDownloadingList();
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, list8, 1);
                    break;

                case TRANSACTION_getDownloadingSize:
                    int size8 = getDownloadingSize();
                    reply.writeNoException();
                    reply.writeInt(size8);
                    break;

                case TRANSACTION_getDownloadedList:
                    List<DownloadItem> list9 = getDownloadedList();
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, list9, 1);
                    break;

                case TRANSACTION_getDownloadedSize:
                    int size9 = getDownloadedSize();
                    reply.writeNoException();
                    reply.writeInt(size9);
                    break;

                case TRANSACTION_getDownloadAllList:
                    // The reverse flag is read from the int the Proxy wrote, with nonzero meaning
                    // true.
                    List<DownloadItem> list10 = getDownloadAllList(data.readInt() != 0);
                    reply.writeNoException();
                    _Parcel.writeTypedList(reply, list10, 1);
                    break;

                case TRANSACTION_getDownloadAllSize:
                    int size10 = getDownloadAllSize(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(size10);
                    break;

                case TRANSACTION_findDownloadItem:
                    DownloadItem item12 = findDownloadItem(_Parcel.readTypedObject(data, DownloadItem.CREATOR));
                    reply.writeNoException();
                    // A null result is allowed here: it is written as a 0 marker, and the Proxy
                    // then returns null.
                    _Parcel.writeTypedObject(reply, item12, 1);
                    break;

                case TRANSACTION_registerCallback:
                    // The callback arrives as a raw binder and is turned back into an
                    // IDownloadService8Callback by that interface's own asInterface.
                    boolean registerCallback = registerCallback(IDownloadService8Callback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registerCallback ? 1 : 0);
                    break;

                case TRANSACTION_unregisterCallback:
                    boolean unregisterCallback = unregisterCallback(IDownloadService8Callback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(unregisterCallback ? 1 : 0);
                    break;

                default:
                    // Unknown codes go to Binder's default handling, which covers the system's own
                    // transactions and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
            // Returning true tells the Binder framework the reply parcel is complete and should be
            // sent back.
            return true;
        }

        /**
         * Client-side implementation that holds the remote binder and turns each interface call
         * into one synchronous transaction against it.
         */
        private static class Proxy implements IDownloadService8 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Written as the first field of every request so that Stub.onTransact can check it.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Each Proxy method follows the same steps. It obtains two pooled parcels, writes the
             * token and arguments, and transacts with flags 0, so the call blocks until the
             * service replies. It then rethrows any exception the service side reported, reads the
             * result, and recycles both parcels in finally, so they return to the pool even when
             * the call throws.
             */
            @Override
            public List<DownloadItem> loadDownloads(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeString(path);
                    // If the service process has died, transact throws DeadObjectException, a
                    // RemoteException, and no reply is read.
                    mRemote.transact(Stub.TRANSACTION_loadDownloads, data, reply, 0);

                    // This must come before reading the list. It consumes the header that
                    // writeNoException wrote, or rethrows here an exception the framework wrote in
                    // its place.
                    reply.readException();

                    // Reads a count, with -1 giving null, then that many marker-prefixed items,
                    // matching the layout _Parcel.writeTypedList produced on the service side.
                    return reply.createTypedArrayList(DownloadItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startDownload(DownloadItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // Writes a 1 marker and the item's fields, or a single 0 for null, which Stub
                    // reads back with _Parcel.readTypedObject.
                    _Parcel.writeTypedObject(data, item, 0);
                    mRemote.transact(Stub.TRANSACTION_startDownload, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stopDownload(DownloadItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    _Parcel.writeTypedObject(data, item, 0);
                    mRemote.transact(Stub.TRANSACTION_stopDownload, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean cancelDownload(DownloadItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    _Parcel.writeTypedObject(data, item, 0);
                    mRemote.transact(Stub.TRANSACTION_cancelDownload, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stopAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(Stub.TRANSACTION_stopAll, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean cancelAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(Stub.TRANSACTION_cancelAll, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadItem> getDownloadingList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(Stub.TRANSACTION_getDownloadingList, data, reply, 0);

                    reply.readException();

                    return reply.createTypedArrayList(DownloadItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDownloadingSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(Stub.TRANSACTION_getDownloadingSize, data, reply, 0);

                    reply.readException();

                    // Counts come back as a bare int with no marker, so they are never null.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadItem> getDownloadedList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(Stub.TRANSACTION_getDownloadedList, data, reply, 0);

                    reply.readException();

                    return reply.createTypedArrayList(DownloadItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDownloadedSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(Stub.TRANSACTION_getDownloadedSize, data, reply, 0);

                    reply.readException();

                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<DownloadItem> getDownloadAllList(boolean reverse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // The boolean is sent as an int because that is how Stub reads it back.
                    data.writeInt(reverse ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getDownloadAllList, data, reply, 0);

                    reply.readException();

                    return reply.createTypedArrayList(DownloadItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getDownloadAllSize(boolean reverse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeInt(reverse ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getDownloadAllSize, data, reply, 0);

                    reply.readException();

                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadItem findDownloadItem(DownloadItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    _Parcel.writeTypedObject(data, item, 0);
                    mRemote.transact(Stub.TRANSACTION_findDownloadItem, data, reply, 0);

                    reply.readException();

                    // Returns null when the service sent a 0 marker, meaning it had no item to
                    // return.
                    return _Parcel.readTypedObject(reply, DownloadItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IDownloadService8Callback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // Writes the callback as a binder reference rather than as fields; Stub reads
                    // it with readStrongBinder and rebuilds the interface from it.
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(IDownloadService8Callback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);

                    reply.readException();

                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Parcel helpers shared by Stub and Proxy. They fix one encoding: an int marker before every
     * object, either 1 followed by its fields or 0 alone for null, and an int count before every
     * list, with -1 for a null list.
     */
    static class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // The marker must be read first, and any nonzero value counts as present.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                // The flags are passed straight to the item's writeToParcel: 0 for call arguments
                // and 1 for return values.
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Example: a list of two items whose second is null becomes the ints 2 and 1, then the
         * first item's fields, then 0. A null list becomes just -1, which createTypedArrayList
         * reads back as null.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int parcelableFlags) {
            if (list == null) {
                parcel.writeInt(-1);
            } else {
                int N = list.size();
                int i = 0;
                parcel.writeInt(N);
                while (i < N) {
                    writeTypedObject(parcel, list.get(i), parcelableFlags);
                    i++;
                }
            }
        }
    }

    /**
     * Inert implementation: every list and item query returns null, every count 0 and every
     * command false, so callers get neutral results without any service behind them.
     */
    class Default implements IDownloadService8 {
        @Override
        public List<DownloadItem> loadDownloads(String path) throws RemoteException {
            return null;
        }

        @Override
        public boolean startDownload(DownloadItem item) throws RemoteException {
            return false;
        }

        @Override
        public boolean stopDownload(DownloadItem item) throws RemoteException {
            return false;
        }

        @Override
        public boolean cancelDownload(DownloadItem item) throws RemoteException {
            return false;
        }

        @Override
        public boolean stopAll() throws RemoteException {
            return false;
        }

        @Override
        public boolean cancelAll() throws RemoteException {
            return false;
        }

        @Override
        public List<DownloadItem> getDownloadingList() throws RemoteException {
            return null;
        }

        @Override
        public int getDownloadingSize() throws RemoteException {
            return 0;
        }

        @Override
        public List<DownloadItem> getDownloadedList() throws RemoteException {
            return null;
        }

        @Override
        public int getDownloadedSize() throws RemoteException {
            return 0;
        }

        @Override
        public List<DownloadItem> getDownloadAllList(boolean reverseOrder) throws RemoteException {
            return null;
        }

        @Override
        public int getDownloadAllSize(boolean reverseOrder) throws RemoteException {
            return 0;
        }

        @Override
        public DownloadItem findDownloadItem(DownloadItem item) throws RemoteException {
            return null;
        }

        @Override
        public boolean registerCallback(IDownloadService8Callback callback) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterCallback(IDownloadService8Callback callback) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so there is nothing to send or transact on.
            return null;
        }
    }

    /**
     * These are the methods a service implements and a client calls. Through a Proxy each may
     * throw RemoteException when the transaction fails, for example when the service process has
     * died.
     */
    List<DownloadItem> loadDownloads(String path) throws RemoteException;

    boolean startDownload(DownloadItem item) throws RemoteException;

    boolean stopDownload(DownloadItem item) throws RemoteException;

    boolean cancelDownload(DownloadItem item) throws RemoteException;

    boolean stopAll() throws RemoteException;

    boolean cancelAll() throws RemoteException;

    List<DownloadItem> getDownloadingList() throws RemoteException;

    int getDownloadingSize() throws RemoteException;

    List<DownloadItem> getDownloadedList() throws RemoteException;

    int getDownloadedSize() throws RemoteException;

    List<DownloadItem> getDownloadAllList(boolean reverseOrder) throws RemoteException;

    int getDownloadAllSize(boolean reverseOrder) throws RemoteException;

    /**
     * The argument is sent whole as the lookup key. Across processes the reply is a new
     * DownloadItem built from the service's data, or null, never the caller's own object.
     */
    DownloadItem findDownloadItem(DownloadItem item) throws RemoteException;

    /**
     * Both return the implementation's boolean result, carried on the wire as an int.
     */
    boolean registerCallback(IDownloadService8Callback callback) throws RemoteException;

    boolean unregisterCallback(IDownloadService8Callback callback) throws RemoteException;
}
