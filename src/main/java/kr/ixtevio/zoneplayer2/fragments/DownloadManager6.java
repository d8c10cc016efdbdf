/*
 * Shows the queue of content downloads as rows in a fragment and drives a bound download service
 * through that queue, one active item at a time. Request intents are parsed on a pool thread,
 * checked against the database for duplicates and appended as new rows. The row list, its
 * listeners, the active download, the service binder, the row container and the message handler
 * are static, so they outlive the view and are shared with the singleton instance. Service
 * callbacks write into the request data and post messages to the handler, which redraws rows,
 * starts the next unfinished item or stops the service. Storage, network and free-space checks
 * gate each start, and an optional notification accompanies a running download.
 */
package kr.ixtevio.zoneplayer2.fragments;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadInterface;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.interfaces.ActiveDownload;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.dialog.PlayerSolahDialog;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;
import kr.ixtevio.zoneplayer2.MainActivity;
import kr.ixtevio.zoneplayer2.R;
import kr.ixtevio.zoneplayer2.interfaces.IBackPressedListener;
import kr.ixtevio.zoneplayer2.widgets.CustomDialog;
import kr.ixtevio.zoneplayer2.widgets.Util;

/**
 * Used as a process-wide singleton obtained through getInstance; when the framework recreates it
 * through the empty constructor, onAttach adopts that object as the instance.
 */
public class DownloadManager6 extends Fragment implements IBackPressedListener, BaseInterface, BaseDialogListener, IntentDataParserListener, IntentDataDefine, DownloadInterface {

    /**
     * Context used for every system call; set by the one-argument constructor or, failing that, by
     * onAttach. onPostExecute casts it to MainActivity, so it has to be that activity there.
     */
    private Context context;

    /**
     * While true, setRemoveAllDownload and the stop branch of a row button return without acting;
     * resetData clears it when the view is destroyed.
     */
    private boolean mDownloadServiceRequest;

    private LayoutInflater            mInflater;
    /**
     * Static container of row views; child i has to belong to entry i of mListDownloadReq, because
     * removeDownloadItem removes both by the same index.
     */
    private static LinearLayout            mLayoutProgress;

    /**
     * Placeholder view that is shown when no rows exist and hidden while rows exist or a request
     * intent is still pending.
     */
    View               tvNoContents;

    /**
     * Pending request intent; DataProcessingTask consumes it and onPostExecute clears it at the
     * very end, so each intent is imported once.
     */
    private Intent mIntent;

    /**
     * True once the service has accepted mCallback; together with mService it decides whether
     * startServiceBind and unbindService act at all.
     */
    private static boolean mRegistered;
    /**
     * Binder to the download service; null before onServiceConnected and again after an unbind or
     * disconnect, and then the handler binds instead of calling it.
     */
    private static IDownloadService            mService;

    /**
     * Request and listener the service is working on, or null when nothing runs. It is set before
     * each start, cleared by valueChanged when the service reports an item, and consulted for each
     * row's icon and for the row button branches.
     */
    public static ActiveDownload mActiveDownload;
    /**
     * Requests in display order, kept parallel to mListListener: entry i of one belongs with entry
     * i of the other, and the two are always added, removed and cleared together.
     */
    private static ArrayList<ZoneDownloadReqData>  mListDownloadReq = new ArrayList<>();
    private static ArrayList<DownloadItemListener> mListListener    = new ArrayList<>();

    /**
     * Throttle flag: true while a progress redraw is queued. Later progress callbacks then only
     * store numbers until MSG_UPDATE_PROGRESS draws the row and clears the flag.
     */
    private static boolean mUpdateProgress;
    /**
     * Message codes handled by DownloadProgressHandler; for the row, progress, resume and next
     * messages, arg1 carries a list index.
     */
    private static final int MSG_UPDATE_PROGRESS        =  1;
    private static final int MSG_NOTIFY_STATUS          =  2;
    private static final int MSG_FILE_INFORMATION       =  3;
    private static final int MSG_START_DOWNLOAD_PROGRESS=  4;
    private static final int MSG_END_NOTIFICATION       =  5;
    private static final int MSG_RESUME_DOWNLOAD        =  6;
    private static final int MSG_STOP_DOWNLOAD          =  7;
    private static final int MSG_NEXT_DOWNLOAD          =  8;
    private static final int MSG_ADD_ROW_VIEW           =  9;
    private static final int MSG_RELEASE_SERVICE_GUARD  = 10;
    private static final int MSG_RESET_INTENT_INCOMING  = 11;

    /**
     * Delays in milliseconds: 500 between progress redraws and 4000 for the row button guard. The
     * intent guard lasts 500 - 100 = 400 ms.
     */
    private static final int TIME_UPDATE_PROGRESS =  500;
    private static final int TIME_SERVICE_GUARD   = 4000;
    private static final int TIME_RESET_INTENT_INCOMING = TIME_UPDATE_PROGRESS - 100;

    /**
     * Set when a row button is clicked and cleared by MSG_RELEASE_SERVICE_GUARD 4000 ms later, so
     * start and stop requests reach the service spaced apart.
     */
    private boolean mServiceGuard;
    /**
     * Notification setting as read at the last startNotification; releaseNotification cancels only
     * when it was on.
     */
    private boolean mUseDownloadNotification;
    /**
     * Static, so releaseNotification, which runs from a handler message, reaches the same manager
     * that posted notification 4098.
     */
    private static NotificationManager mNotificationManager;

    /**
     * True after a stop request; releaseNotification returns early while it is set, and
     * startNotification clears it.
     */
    private boolean mBlockNotification;

    /**
     * Set by the media receiver when the SD card goes away and cleared on mount or by resetData.
     * While it is set, valueChanged stops instead of moving on, statusItemView keeps the stored
     * location and dialogUnusableSpace skips its dialog.
     */
    private static boolean mMediaMountError;

    /**
     * Request database; onCreateView or startDownloadManager fetches it, and one of them has to
     * run before any method that reads or writes requests.
     */
    private ContentsDatabaseImpl mDB;

    /**
     * Shared instance behind getInstance, also used by the static mCallback to reach context,
     * database and rows.
     */
    private static DownloadManager6 instance;

    // minimum free space required to start a download: 500 MB
    private static final long AVAIL_USABLE_SPACE = 500 * 1024 * 1024;

    /**
     * Bundle keys for the MSG_NOTIFY_STATUS payload; the handler reads back only the cert code and
     * cert message.
     */
    private static final String KEY_MSG_STATUS   = "status";
    private static final String KEY_MSG_MESSAGE  = "message";
    private static final String KEY_CERT_CODE    = "cert-code";
    private static final String KEY_CERT_MESSAGE = "cert-message";

    /**
     * Returns the shared instance and creates it with the given context on first use; an existing
     * instance keeps its own context. Each call clears the pending intent, so an earlier request
     * is dropped unless the Bundle variant restores one. The handler is created lazily around the
     * first instance.
     */
    public static DownloadManager6 getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager6(context);
        }
        instance.mIntent = null;

        if (handler == null) {
            handler = new DownloadProgressHandler(instance);
        }
        return instance;
    }

    /**
     * Same as getInstance(Context), then restores the pending request intent stored under "intent"
     * in the bundle; with a null bundle the intent stays cleared.
     */
    public static DownloadManager6 getInstance(Context context, Bundle savedInstanceState) {
        instance = getInstance(context);

        if (savedInstanceState != null) {
            instance.mIntent = savedInstanceState.getParcelable("intent");
        }
        return instance;
    }

    /**
     * No-argument constructor for the fragment framework to recreate the fragment; context then
     * comes from onAttach.
     */
    public DownloadManager6() {
        super();
    }

    public DownloadManager6(Context context) {
        super();
        this.context = context;
    }

    /**
     * Completes a fragment built by the empty constructor: the attach context fills in a missing
     * one, and a missing handler is rebuilt around this fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
        // After a process restore the statics are gone; the restored fragment becomes the instance.
        if (instance == null) {
            instance = this;
        }
        if (handler == null) {
            handler = new DownloadProgressHandler(this);
        }
    }

    /**
     * Fetches the database and keeps the inflater for addDownloadItem; the layout is inflated
     * without a parent, and the framework attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDB = ContentsDatabaseImpl.getInstance(context.getApplicationContext());

        mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_download, null);
        return view;
    }

    /**
     * Binds the row container and placeholder, rebuilds the rows from memory or the database, then
     * listens for SD card events when the external card is in use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initList(view);

        startMediaMountReceiver();
    }

    /**
     * Persists the remaining queue before the view goes, then clears the per-view flags and drops
     * the media receiver. The static lists, the service binding and the active download are left
     * in place.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        saveLastDownloadReqStatus();

        resetData();
        stopMediaMountReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // fall back to internal storage when the external SD card is not available
        if (!ContentFileManager.getInstance(context.getApplicationContext()).availExtSDCard()) {
            ConfigurationManager.setUseExtSDCard(context.getApplicationContext(), false);
            ContentFileManager.getInstance(context.getApplicationContext()).setUseExtSDCard(false);
        }

        // Imports a pending request intent now that the view and its rows exist.
        startDownloadProgress();
    }

    @Override
    public void onPause() {
        super.onPause();

        // fall back to internal storage when the external SD card is not available
        if (!ContentFileManager.getInstance(context.getApplicationContext()).availExtSDCard()) {
            ConfigurationManager.setUseExtSDCard(context.getApplicationContext(), false);
            ContentFileManager.getInstance(context.getApplicationContext()).setUseExtSDCard(false);
        }
    }

    /**
     * Back is handled by sending MainActivity to its home process; without an attached activity
     * nothing happens.
     */
    @Override
    public void onBackPressed() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.goHomeProcess();
        }
    }

    /**
     * Result of a CustomDialog shown with this fragment as listener. Cases 27, 28, 29 and 33 match
     * the codes this class passes to CustomDialog.getInstance, arg is the value passed along, and
     * only status 1 acts.
     */
    @Override
    public void onDialog(int what, int arg, int status) {
        switch (what) {
            case 13:
                if (status == 1) {
                    setRemoveAllDownload();
                }
                break;

            // Passes arg straight to the service's cancelDownload through the binder.
            case 14:
                if (status == 1) {
                    try {
                        mService.cancelDownload(arg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // delete the item that is currently downloading (arg: list index)
            case 27:
                if (status == 1) {
                    // The stop is only queued here. The list entry, row and database entry are
                    // removed right away, and the file is deleted unless the item's result is 3,
                    // the result whose files this class keeps.
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);

                    if (mListDownloadReq.get(arg).downloadResult != 3) {
                        ContentFileManager.getInstance(this.context.getApplicationContext())
                                .deleteFile(((ZoneDownloadReqData) mActiveDownload.DOWNLOAD_REQ_DATA).filePath);
                    }
                    removeDownloadItem(arg);
                    // With no active download left, the row buttons take the start path instead of
                    // the one that shows the exist-active dialog.
                    mActiveDownload = null;
                }
                break;

            // Confirmation from dialogConfirmDeleteAllDownload: queues the stop, then empties the
            // list, rows and database, deleting the files of items whose result is not 3.
            case 28:
                if (status == 1) {
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);

                    setRemoveAllDownload();
                    mActiveDownload = null;
                }
                break;

            // delete an item (arg: download ID)
            case 29:
                if (status == 1) {
                    int downloadID = arg;

                    // A row that finished downloading while the dialog was open is no longer listed.
                    int idx = getIndexByDownloadID(downloadID);
                    if (idx < 0) break;
                    ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

                    // Deleting the running item goes through a second confirmation (code 27) that
                    // carries the list index and also stops the service; any other item is removed
                    // at once.
                    if (mActiveDownload != null) {

                        if (((ZoneDownloadReqData)mActiveDownload.DOWNLOAD_REQ_DATA).downloadID == downloadID) {
                            dialogConfirmDeleteDownload(idx);
                            return;
                        }
                        else {
                            // Files of items with result 3 are kept; any other item loses its
                            // file, but only when a path is recorded.
                            if (StringUtil.isNotBlank(reqData.filePath) &&
                                    reqData.downloadResult != 3) {
                                ContentFileManager.getInstance(this.context.getApplicationContext()).deleteFile(reqData.filePath);
                            }
                            removeDownloadItem(idx);
                        }
                    } else {
                        if (StringUtil.isNotBlank(reqData.filePath) &&
                                reqData.downloadResult != 3) {
                            ContentFileManager.getInstance(this.context.getApplicationContext()).deleteFile(reqData.filePath);
                        }
                        removeDownloadItem(idx);
                    }
                }
                break;

            // no network: retry (arg: list index)
            case 33:
                // Retry from dialogNoNetwork: if the network is still down, the same dialog is
                // shown again; otherwise the item at list index arg is resumed after one second.
                if (status == 1) {

                    if (!Lib.isNetworkAvailable(this.context.getApplicationContext())) {
                        dialogNoNetwork(arg);
                        return;
                    }

                    Message message = handler.obtainMessage(MSG_RESUME_DOWNLOAD, arg, -1);
                    handler.sendMessageDelayed(message, 1000);
                }

                break;
        }
    }

    /**
     * The parser gets this fragment as listener while DataProcessingTask runs in the background,
     * so the toast is posted to the handler instead of being shown directly.
     */
    @Override
    public void onParseFail(int reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Lib.toaster(context.getApplicationContext(), "\ud30c\uc2f1 \uc624\ub958: " + reason, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Type 1 selects the first prefix text, and any other type selects the same text that
     * onParseFail uses; both toasts run on the handler's thread.
     */
    @Override
    public void onParseMessage(int type, String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    Lib.toaster(context.getApplicationContext(), "\uc751\ub2f5 \uc624\ub958: " + message, Toast.LENGTH_LONG);
                }
                else {
                    Lib.toaster(context.getApplicationContext(), "\ud30c\uc2f1 \uc624\ub958: " + message, Toast.LENGTH_LONG);
                }
            }
        });
    }

    // ----------------------------------------------------------------------
    // service connection
    // ----------------------------------------------------------------------
    private ServiceConnection mConnection = new ServiceConnection() {
        // Registers mCallback, then hands over any download queued while the service was unbound.
        // MSG_RESUME_DOWNLOAD sets mActiveDownload before calling startServiceBind, so that start
        // is completed here once the bind arrives.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder != null) {
                mService = IDownloadService.Stub.asInterface(iBinder);

                if (mService != null) {
                    try {
                        mRegistered = mService.registerCallback(mCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    if (mActiveDownload != null) {
                        // Resetting the throttle lets the first progress callback of the resumed
                        // download schedule a redraw.
                        mUpdateProgress = false;
                        try {
                            mService.setActiveDownload(mActiveDownload);
                            mService.resumeDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        startNotification();
                    }
                }
            }
        }

        // Drops the callback, the binder and the registration flag, so the next start goes through
        // startServiceBind again.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                    mService = null;
                    mRegistered = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Acts only when there is neither a binder nor a registration. The service is started before
     * it is bound, so it exists apart from this binding; BIND_AUTO_CREATE also creates it for the
     * bind.
     */
    private void startServiceBind() {
        if (mService == null && !mRegistered) {
            context.getApplicationContext().startService(new Intent(this.context.getApplicationContext(), DownloadService4.class));
            context.getApplicationContext().bindService(new Intent(this.context.getApplicationContext(), DownloadService4.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Acts only when bound with the callback registered; it both unbinds and stops the service,
     * and clearing the fields lets startServiceBind bind again later.
     */
    private void unbindService() {
        if (mService != null && mRegistered) {
            context.getApplicationContext().unbindService(mConnection);
            context.getApplicationContext().stopService(new Intent(this.context.getApplicationContext(), DownloadService4.class));
            mService = null;
            mRegistered = false;
        }
    }

    /**
     * Entry point that works without onCreateView: it takes an inflater from the system service so
     * rows can still be built, registers the media receiver, rebuilds the rows and imports any
     * pending intent.
     */
    public void startDownloadManager() {
        mDB = ContentsDatabaseImpl.getInstance(context.getApplicationContext());
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        startMediaMountReceiver();
        restoreList();
        startDownloadProgress();
    }

    // ----------------------------------------------------------------------
    // download progress handler
    // ----------------------------------------------------------------------
    private static DownloadProgressHandler handler;

    /**
     * Applies the row and service changes that the callbacks and click listeners queue. It looks
     * up the owner fragment through WeakHandler for each message and uses the outer class's static
     * lists, binder and active download.
     */
    private static class DownloadProgressHandler extends WeakHandler<DownloadManager6> {

        public DownloadProgressHandler(DownloadManager6 owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadManager6 owner = getOwner();

            switch (msg.what) {

                // Draws the latest numbers stored for row arg1, then reopens the throttle that
                // onUpdateProgress set.
                case MSG_UPDATE_PROGRESS:
                    owner.progressItemView((View) msg.obj, msg.arg1);
                    mUpdateProgress = false;
                    break;

                // Redraws row arg1 for its new status; a cert code of 3070 with a non-blank
                // message also shows that message as a 4-second snackbar.
                case MSG_NOTIFY_STATUS:
                    owner.statusItemView((View) msg.obj, msg.arg1);

                    {
                        Bundle bundle = msg.getData();

                        int    certCode    = bundle.getInt(KEY_CERT_CODE);
                        String certMessage = bundle.getString(KEY_CERT_MESSAGE);

                        if (certCode == 3070 && StringUtil.isNotBlank(certMessage)) {
                            if (DownloadManager6.instance.context.getApplicationContext() != null) {
                                Util.snack(owner.getView(), certMessage, 4000);
                            }
                        }
                    }
                    break;

                case MSG_FILE_INFORMATION:
                    owner.infoItemView((View) msg.obj, msg.arg1);
                    break;

                case MSG_START_DOWNLOAD_PROGRESS:
                    owner.startDownloadProgress();
                    break;

                case MSG_END_NOTIFICATION:
                    if (owner != null)
                        owner.releaseNotification();
                    break;

                // Asks the service to stop, schedules the notification release one second later,
                // then unbinds and stops the service. Because mBlockNotification is now true, that
                // delayed release returns without cancelling unless startNotification runs first.
                // Without a binder nothing happens.
                case MSG_STOP_DOWNLOAD:

                    if (mService != null) {
                        try {
                            mService.stopDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessageDelayed(MSG_END_NOTIFICATION, 1000);

                        owner.unbindService();
                        owner.mBlockNotification = true;
                    }
                    break;

                // Both start the item at list index arg1. The space check comes first, and a
                // failure shows the space dialog without touching the active download. The new
                // ActiveDownload pairs the request with its row listener so that service callbacks
                // reach that row; when unbound, onServiceConnected hands it over once the bind
                // completes.
                case MSG_RESUME_DOWNLOAD:
                case MSG_NEXT_DOWNLOAD:
                    if (!owner.isUsableSpace()) {
                        owner.dialogUnusableSpace();
                        return;
                    }

                    mActiveDownload = new ActiveDownload(mListDownloadReq.get(msg.arg1), mListListener.get(msg.arg1));
                    mUpdateProgress = false;

                    if (mService != null) {
                        try {
                            mService.setActiveDownload(mActiveDownload);
                            mService.resumeDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        owner.startNotification();
                    } else {
                        owner.startServiceBind();
                    }
                    break;

                // Rows are appended in message order, which keeps the layout's child order equal
                // to the list order; without a container the row is dropped.
                case MSG_ADD_ROW_VIEW:
                    if (mLayoutProgress != null)
                        mLayoutProgress.addView((View)msg.obj);
                    break;

                // Ends the 4000 ms window in which row button clicks are refused.
                case MSG_RELEASE_SERVICE_GUARD:
                    owner.mServiceGuard = false;
                    break;

                // Allows startDownloadProgress to launch another import 400 ms after the last one.
                case MSG_RESET_INTENT_INCOMING:
                    owner.flagIntentIncoming = false;
                    break;
            }
        }
    }

    // ----------------------------------------------------------------------
    // Download Item Listener
    // ----------------------------------------------------------------------
    private class DownloadItemListener implements IDownloadItemListener {

        private int  position;
        /**
         * Row that this listener redraws; each callback ignores its event until a view has been
         * set.
         */
        private View view;

        public void setView(int idx, View view) {
            position = idx;
            this.view = view;
        }

        /**
         * Rebinds the listener to a row; onPostExecute uses it to move the running download's
         * listener onto a freshly built row.
         */
        public void setView(View view) {
            this.view = view;
        }

        /**
         * Looks the row up by download ID on every call, since removals shift indexes. It stores
         * the sizes on every call but queues at most one redraw per 500 ms. Example: callbacks at
         * 0, 100 and 300 ms queue one message at 0 ms, which draws at 500 ms with the numbers from
         * 300 ms.
         */
        @Override
        public void onUpdateProgress(int downloadId, long fileSize, long downloadSize) throws RemoteException {
            if (view == null) return;

            int idx = getIndexByDownloadID(downloadId);

            if (idx > -1) {
                ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

                reqData.fileSize = fileSize;
                reqData.downloadSize = downloadSize;

                // throttle row updates to one per TIME_UPDATE_PROGRESS
                if (!mUpdateProgress) {
                    mUpdateProgress = true;
                    final Message message = handler.obtainMessage(MSG_UPDATE_PROGRESS, idx, -1, view);
                    handler.sendMessageDelayed(message, TIME_UPDATE_PROGRESS);
                }
            }
        }

        /**
         * Stores status, result and message on the request, then posts MSG_NOTIFY_STATUS with the
         * index in arg1 and the status in arg2. Unlike progress, every status change is posted.
         */
        @Override
        public void onNotifyStatus(int downloadId, int status, int result, String message, int certCode, String certMessage) throws RemoteException {
            if (view == null) return;

            int idx = getIndexByDownloadID(downloadId);

            if (idx > -1) {
                ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

                reqData.downloadStatus = status;
                reqData.downloadResult = result;
                reqData.downloadMsg = message;

                final Message message1 = handler.obtainMessage(MSG_NOTIFY_STATUS, idx, status, view);

                final Bundle bundle = new Bundle();
                bundle.putInt(KEY_MSG_STATUS, status);
                bundle.putString(KEY_MSG_MESSAGE, message);
                bundle.putInt(KEY_CERT_CODE, certCode);
                bundle.putString(KEY_CERT_MESSAGE, certMessage);
                message1.setData(bundle);

                handler.sendMessage(message1);
            }
        }

        /**
         * Takes status and result as given, but size and creation time only when they are
         * positive, so a zero from the service keeps the known values; updateTime and insertTime
         * are not stored.
         */
        @Override
        public void onGetFileInformation(int downloadId, int status, int result, long fileSize, long createTime, long updateTime, long insertTime) throws RemoteException {
            if (view == null) return;

            int idx = getIndexByDownloadID(downloadId);

            if (idx > -1) {
                ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

                reqData.downloadStatus = status;
                reqData.downloadResult = result;

                if (fileSize > 0) {
                    reqData.fileSize = fileSize;
                }

                if (createTime > 0) {
                    reqData.createTime = createTime;
                }

                Message message = handler.obtainMessage(MSG_FILE_INFORMATION, idx, status, view);
                handler.sendMessage(message);
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    // ----------------------------------------------------------------------
    // IDownloadServiceCallback

    private static IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        // Service report on the active download. It clears mActiveDownload and falls back to
        // internal storage if the SD card is gone. Status 2 ends here without advancing, and a
        // media error stops the service. Otherwise it looks for the first item with a result below
        // 3, starting at the slot after the reported item, and starts it after one second, or
        // stops the service when none is found.
        @Override
        public void valueChanged(int downloadId, int status) throws RemoteException {
            mActiveDownload = null;

            if (!ContentFileManager.getInstance(instance.context.getApplicationContext()).availExtSDCard()) {
                ConfigurationManager.setUseExtSDCard(instance.context.getApplicationContext(), false);
                ContentFileManager.getInstance(instance.context.getApplicationContext()).setUseExtSDCard(false);
            }

            if (status == 2) {
                Lib.log("paused download");
                return;
            }

            if (mMediaMountError) {
                handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                return;
            }

            // For an ID no longer in the list this is -1, so any status other than 3 makes the
            // scan start at index 0.
            int idx = instance.getIndexByDownloadID(downloadId);

            // a removed item shifts the list, so the next item is already at idx
            if (status == 3) {
                // The list entry is removed only when the database row existed. Example: list [A,
                // B, C] and B at index 1 reports 3: B is removed and idx stays 1, which now names
                // C. Any other status makes idx 2, which also names C.
                if (instance.mDB.deleteDownloadReq(downloadId) > 0) {
                    instance.removeDownloadItem(idx);
                }
            } else {
                idx += 1;
            }

            // Past the end of the list nothing follows: the service stops, and the placeholder
            // shows if the list is now empty.
            if (idx > mListDownloadReq.size() - 1) {
                handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);

                if (mListDownloadReq.size() == 0) {
                    instance.tvNoContents.setVisibility(View.VISIBLE);
                }

                return;
            }

            // next item that is not yet completed
            int next = -1;
            for (int i = idx; i < mListDownloadReq.size(); i++) {
                if (mListDownloadReq.get(i).downloadResult < 3) {
                        next = i;
                    break;
                }
            }

            if (next > -1) {
                 Lib.log("next download index: " + next);

                // Drops any queued resume, so only this next-item start reaches the service.
                handler.removeMessages(MSG_RESUME_DOWNLOAD);
                Message message = handler.obtainMessage(MSG_NEXT_DOWNLOAD, next, -1);
                handler.sendMessageDelayed(message, 1000);
            } else {
                handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            }
        }
    };

    // ----------------------------------------------------------------------
    // handle the incoming download request intent
    // ----------------------------------------------------------------------
    private void startDownloadProgress() {
        // Imports a pending intent at most once per 400 ms window, and does nothing without an
        // intent. MSG_RESET_INTENT_INCOMING clears the flag, while mIntent itself is only cleared
        // at the end of onPostExecute.
        if (mIntent != null) {
            if (flagIntentIncoming) return;

            flagIntentIncoming = true;
            handler.sendEmptyMessageDelayed(MSG_RESET_INTENT_INCOMING, TIME_RESET_INTENT_INCOMING);

            DataProcessingTask task = new DataProcessingTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Guards startDownloadProgress against launching a second import right after one was started.
     */
    private boolean flagIntentIncoming;
    /**
     * Parses the pending intent and stores the new requests in the database on a pool thread, then
     * builds their rows and starts the queue on the main thread.
     */
    private class DataProcessingTask extends AsyncTask<Void, Void, ArrayList<ZoneDownloadReqData>> {

        /**
         * List position of the first new item, taken as the database count before its insert; it
         * stays -1 when nothing new was inserted.
         */
        private int startIndex = -1;
        /**
         * Number of parsed requests skipped because they were already requested or downloaded;
         * totalCount counts all parsed requests.
         */
        private int exception;
        private int totalCount;

        private ArrayList<ZoneDownloadReqData> listNewItem = new ArrayList<>();

        @Override
        protected ArrayList<ZoneDownloadReqData> doInBackground(Void... voids) {
            ArrayList<ZoneDownloadReqData> listReq = initData();

            if (listReq!= null) {
                totalCount = listReq.size();

                for (ZoneDownloadReqData reqData : listReq) {
                    // already requested or already downloaded
                    if (mDB.existDownloadReqInfo(reqData) || mDB.existFileByDownloadReq(reqData)) {
                        exception += 1;
                        continue;
                    }

                    // The new ID is one past the highest stored index, and the same value is also
                    // passed as the order value.
                    int nowId = mDB.getLastIndexDownloadReq();

                    if (startIndex < 0) startIndex = mDB.getDownloadReqInfoCount();

                    mDB.addDownloadReqInfo(reqData, nowId + 1, nowId + 1, System.currentTimeMillis());

                    listNewItem.add(reqData);
                }
            }

            // The whole table is returned, but onPostExecute only checks it for null; rows are
            // built from listNewItem.
            return mDB.getDownloadReqInfo();
        }

        /**
         * Example: 4 stored requests and an intent with 3, one of them already present. That gives
         * totalCount 3, exception 1 and startIndex 4, and two rows are added. The dialog reports 2
         * of 3 added with 1 existing, and the queue starts at index 4 after 300 ms unless the
         * service already runs a download.
         */
        @Override
        protected void onPostExecute(ArrayList<ZoneDownloadReqData> reqListFromDB) {
            super.onPostExecute(reqListFromDB);

            // With no table from the database, the placeholder depends on whether the layout
            // already holds rows.
            if (reqListFromDB == null) {
                if (mLayoutProgress.getChildCount() > 0)
                    tvNoContents.setVisibility(View.GONE);
                else
                    tvNoContents.setVisibility(View.VISIBLE);

                 return;
            }

            tvNoContents.setVisibility(View.GONE);

            for (ZoneDownloadReqData reqData : listNewItem) {
                DownloadItemListener listener = new DownloadItemListener();
                addDownloadItem(reqData, listener, true);
            }


            // Only an intent that parsed to at least one request shows the count dialog and may
            // start the queue.
            if (totalCount > 0) {
                dialogDownloadCount(totalCount, exception);

                // reattach the row view to the download the service is already running
                mActiveDownload = DownloadService4.getActiveDownload();
                if (mActiveDownload != null) {
                    for (int i = 0; i < mListDownloadReq.size(); i++) {
                        int id = mListDownloadReq.get(i).downloadID;

                        if (((ZoneDownloadReqData)mActiveDownload.DOWNLOAD_REQ_DATA).downloadID == id) {
                            ((DownloadItemListener)mActiveDownload.DOWNLOAD_LISTENER).setView(mListListener.get(i).view);
                            mUpdateProgress = false;
                            break;
                        }
                    }
                }
                else if (startIndex > -1) {
                    // Replaces any queued resume, so the first new item is the one that starts.
                    handler.removeMessages(MSG_RESUME_DOWNLOAD);
                    Message message = handler.obtainMessage(MSG_RESUME_DOWNLOAD, startIndex, -1);
                    handler.sendMessageDelayed(message, 300);
                }
            }

            // Cleared only now, so a later startDownloadProgress does not import the same intent
            // again.
            mIntent = null;

            // Switches MainActivity's bottom menu to entry 2; context has to be that activity for
            // this cast.
            if (context != null)
                ((MainActivity)context).downloadBottomFragment.setBottomMenu(2);
        }
    }

    // ----------------------------------------------------------------------

    private ArrayList<ZoneDownloadReqData> initData() {
        // Returns the parsed list, or null when no intent is pending; this fragment is passed as
        // listener, so parse problems arrive in onParseFail and onParseMessage.
        if (mIntent != null) {
            return (ArrayList) IntentDataParser.instance(this.context.getApplicationContext(), mIntent, this).parseIntentData();
        }
        return null;
    }

    /**
     * Binds the row container and the placeholder from the inflated layout; the placeholder starts
     * hidden, and restoreList decides whether to show it.
     */
    private void initList(View view) {
        mLayoutProgress = (LinearLayout) view.findViewById(R.id.layout_download);
        tvNoContents  = view.findViewById(R.id.tv_no_contents);
        tvNoContents.setVisibility(View.GONE);

        restoreList();
    }

    /**
     * Rebuilds all row views. The static list takes priority because it survives view recreation
     * and carries live status; its listeners are reused by index, new ones fill any gap, and
     * addList false keeps the list from growing. Only when that list is empty are rows read from
     * the database and appended. With neither, the placeholder shows unless an intent is pending.
     */
    private void restoreList() {
        ArrayList<ZoneDownloadReqData> reqListFromDB = mDB.getDownloadReqInfo();

        if (mLayoutProgress != null) {
            mLayoutProgress.removeAllViews();
        }

        // rebuild rows from the in-memory list, otherwise from the database
        if (mListDownloadReq.size() > 0) {

            for (int i = 0; i < mListDownloadReq.size(); i++) {
                addDownloadItem(mListDownloadReq.get(i), (mListListener.size() > i) ? mListListener.get(i) : new DownloadItemListener(), false);
            }
        }
        else if (reqListFromDB.size() > 0) {

            for (ZoneDownloadReqData reqData : reqListFromDB) {
                addDownloadItem(reqData, new DownloadItemListener(), true);
            }
        }
        else {
            if (mIntent == null)
                tvNoContents.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the per-view flags when the view is destroyed; the media error resets because the
     * media receiver is unregistered at the same point.
     */
    private void resetData() {
        mDownloadServiceRequest = false;
        mMediaMountError = false;
    }

    /**
     * Formats with one decimal and a dot separator regardless of the device locale; for example,
     * 0.48828125 gives "0.5".
     */
    private String getFormatRateDouble(double format) {
        return String.format(Locale.US, "%.1f", format);
    }

    /**
     * Expects seconds, hence the multiplication by 1000, and Calendar months start at 0, hence
     * month + 1. Example: 86400 gives 1970.01.02 in a UTC time zone.
     */
    private String getFormatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);

        int year  = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day   = calendar.get(Calendar.DAY_OF_MONTH);

        return String.format("%04d.%02d.%02d", year, month + 1, day);
    }

    /**
     * True only when the database returns a non-null, non-empty list.
     */
    private boolean existDownloadReq() {
        ArrayList<ZoneDownloadReqData> reqListFromDB = mDB.getDownloadReqInfo();
        return reqListFromDB != null && reqListFromDB.size() > 0;
    }

    /**
     * Drops finished items (result 3) from the list, the rows and the database, then rewrites the
     * table with each remaining item's ID, its list position as order and its time. The i--
     * re-checks the slot the removal shifted into: with results [3, 3, 2], both 3s are removed and
     * the 2 ends up at index 0.
     */
    private void saveLastDownloadReqStatus() {
        // drop completed items, then persist the remaining order
        for (int i = 0; i < mListDownloadReq.size(); i++) {
            if (mListDownloadReq.get(i).downloadResult == 3) {
                removeDownloadItem(i);
                i--;
            }
        }

        // The table is cleared and rewritten so that the stored order values match the current
        // list positions.
        mDB.deleteAllDownloadReq();
        for (int i = 0; i < mListDownloadReq.size(); i++) {
            ZoneDownloadReqData reqData = mListDownloadReq.get(i);
            mDB.addDownloadReqInfo(reqData, reqData.downloadID, i, reqData.downloadTime);
        }
    }

    /**
     * Linear search by download ID that returns -1 when the ID is absent; callers have to check
     * for that before indexing.
     */
    private int getIndexByDownloadID(int downloadID) {

        for (int i = 0 ; i < mListDownloadReq.size(); i++) {
            if (downloadID == mListDownloadReq.get(i).downloadID)
                return i;
        }
        return -1;
    }

    /**
     * Builds one row and, when addList is true, appends the request and listener to the static
     * lists. It is synchronized on this fragment together with removeDownloadItem, so their list
     * edits do not interleave.
     */
    private synchronized void addDownloadItem(ZoneDownloadReqData reqData, DownloadItemListener listener, boolean addList) {
        View view = mInflater.inflate(R.layout.row_download6, null);

        TextView tvCourseName    = (TextView) view.findViewById(R.id.tv_course_name);
        TextView tvLectureName   = (TextView) view.findViewById(R.id.tv_lecture_seq_name);
        ImageView ivPauseResume = (ImageView) view.findViewById(R.id.iv_pause_resume);
        TextView  tvProgress    = (TextView) view.findViewById(R.id.tv_progress);
        TextView  tvRate        = (TextView) view.findViewById(R.id.tv_rate);
        ProgressBar pbDownload  = (ProgressBar) view.findViewById(R.id.pb_progress);
        pbDownload.setMax(100);

        tvCourseName.setText(reqData.courseName);
        tvLectureName.setText(reqData.lectureName);
        // The listeners capture the download ID rather than the position, because positions shift
        // when earlier rows are removed.
        ivPauseResume.setOnClickListener(new DownloadStopResumeListener(reqData.downloadID, ivPauseResume));
        view.setOnLongClickListener(new RemoveItemListener(reqData.downloadID));

        // Result 3 shows only the total size; results 1, 2 and 4 show progress, with result 1
        // showing the service message instead of a percentage; any other result leaves the row's
        // defaults.
        switch (reqData.downloadResult) {
            case 3:
                tvProgress.setText(String.format("%s MB", getFormatRateDouble(reqData.fileSize / 1024000.0)));
                tvRate.setVisibility(View.GONE);
                pbDownload.setVisibility(View.GONE);
                ivPauseResume.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 4:
                // Example: 512000 of 1024000 bytes gives 50 and "0.5 MB / 1.0 MB". With both sizes
                // 0 the ratio is NaN, which the cast turns into 0, and the size text is only set
                // when fileSize is positive.
                int progressRate = (int) (((double) reqData.downloadSize / (double) reqData.fileSize) * 100);

                if (reqData.fileSize > 0) {
                    tvProgress.setText(getFormatRateDouble(reqData.downloadSize / 1024000.0) + " MB / "
                            + getFormatRateDouble(reqData.fileSize / 1024000.0) + " MB");
                }

                if (reqData.downloadResult == 1) {
                    tvRate.setText(reqData.downloadMsg);
                } else {
                    tvRate.setText(progressRate + " %");
                }
                pbDownload.setProgress(progressRate);
            break;

            default:
                break;
        }

        // pause icon only for the item that is currently downloading
        if (mActiveDownload != null) {
            if (((ZoneDownloadReqData)mActiveDownload.DOWNLOAD_REQ_DATA).downloadID == reqData.downloadID) {
                ivPauseResume.setImageResource(R.drawable.ic_pause_circle_outline);
            }
            else {
                ivPauseResume.setImageResource(R.drawable.ic_file_download_black);
            }
        }
        else {
            ivPauseResume.setImageResource(R.drawable.ic_file_download_black);
        }

        // Restoring from memory passes false because those entries are already listed.
        if (addList) {
            mListDownloadReq.add(reqData);
            mListListener.add(listener);
        }

        // Points the listener at the new row, so its callbacks redraw this view.
        listener.setView(view);

        // the row is added to the layout on the handler's thread
        Message message = handler.obtainMessage(MSG_ADD_ROW_VIEW, 0, 0, view);
        handler.sendMessage(message);
    }

    /**
     * Removes entry idx from both lists, the row at the same layout index and the database row.
     * idx has to be valid, and the layout order has to match the list order for the right row to
     * go.
     */
    private synchronized void removeDownloadItem(int idx) {

        int downloadID = mListDownloadReq.get(idx).downloadID;

        mListDownloadReq.remove(idx);
        mListListener.remove(idx);
        if (mLayoutProgress != null) {
            mLayoutProgress.removeViewAt(idx);

            if (mLayoutProgress.getChildCount() < 1)
                tvNoContents.setVisibility(View.VISIBLE);
        }

        mDB.deleteDownloadReq(downloadID);
    }

    /**
     * Reads the current sizes when drawing, so a delayed message shows the newest numbers. Rows
     * with result 3 or 1 are left as they are, and an index past the end of the list is skipped.
     */
    private void progressItemView(View v, int idx) {
        if (mListDownloadReq.size() > idx) {
            ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

            if (reqData.downloadResult == 3 ||
                    reqData.downloadResult == 1) return;

            TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);
            TextView tvRate     = (TextView) v.findViewById(R.id.tv_rate);
            ProgressBar pbDownload  = (ProgressBar) v.findViewById(R.id.pb_progress);

            int progressRate = (int) (((double) reqData.downloadSize / (double) reqData.fileSize) * 100);
            tvProgress.setText(getFormatRateDouble(reqData.downloadSize / 1024000.0) + " MB / "
                    + getFormatRateDouble(reqData.fileSize / 1024000.0) + " MB");

            tvRate.setText(progressRate + " %");
            pbDownload.setProgress(progressRate);
        }
    }

    /**
     * Records where the item is being stored, then redraws by result: 2 shows progress with the
     * download icon, 1 shows progress with the service message, 3 shows the total size with the
     * controls hidden, and 4 shows only the pause icon.
     */
    private void statusItemView(View v, int idx) {
        if (mListDownloadReq.size() > idx) {
            ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

            // 2: external SD card, 1: internal storage
            if (!mMediaMountError) {
                if (ConfigurationManager.getUseExtSDCard(context.getApplicationContext())) {
                    reqData.downloadLocation = 2;
                } else {
                    reqData.downloadLocation = 1;
                }
            }

            TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);
            TextView tvRate     = (TextView) v.findViewById(R.id.tv_rate);
            ProgressBar pbDownload  = (ProgressBar) v.findViewById(R.id.pb_progress);
            ImageView ivPauseResume = (ImageView) v.findViewById(R.id.iv_pause_resume);

            int progressRate = -1;
            switch (reqData.downloadResult) {
                case 2:
                    progressRate = (int) (((double) reqData.downloadSize / (double) reqData.fileSize) * 100);
                    tvProgress.setText(getFormatRateDouble(reqData.downloadSize / 1024000.0) + " MB / "
                            + getFormatRateDouble(reqData.fileSize / 1024000.0) + " MB");
                    tvRate.setText(progressRate + " %");
                    pbDownload.setProgress(progressRate);

                    ivPauseResume.setImageResource(R.drawable.ic_file_download_black);
                    break;
                case 1:
                    progressRate = (int) (((double) reqData.downloadSize / (double) reqData.fileSize) * 100);
                    tvProgress.setText(getFormatRateDouble(reqData.downloadSize / 1024000.0) + " MB / "
                            + getFormatRateDouble(reqData.fileSize / 1024000.0) + " MB");
                    pbDownload.setProgress(progressRate);

                    ivPauseResume.setImageResource(R.drawable.ic_file_download_black);
                    tvRate.setText(reqData.downloadMsg);
                    break;
                case 3:
                    tvProgress.setText(String.format("%s MB", getFormatRateDouble(reqData.fileSize / 1024000.0)));
                    tvRate.setVisibility(View.GONE);
                    pbDownload.setVisibility(View.GONE);
                    ivPauseResume.setVisibility(View.GONE);
                    break;
                case 4:
                    ivPauseResume.setImageResource(R.drawable.ic_pause_circle_outline);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Lighter redraw after a file-information callback: result 3 shows the total size, 1 and 2 set
     * the download icon, and 4 sets the pause icon.
     */
    private void infoItemView(View v, int idx) {
        if (mListDownloadReq.size() > idx) {
            ZoneDownloadReqData reqData = mListDownloadReq.get(idx);

            ImageView ivPauseResume = (ImageView) v.findViewById(R.id.iv_pause_resume);
            TextView tvProgress = (TextView) v.findViewById(R.id.tv_progress);

            switch (reqData.downloadResult) {
                case 3:
                    tvProgress.setText(String.format("%s MB", getFormatRateDouble(reqData.fileSize / 1024000.0)));
                    break;

                case 1:
                case 2:
                    ivPauseResume.setImageResource(R.drawable.ic_file_download_black);
                    break;

                case 4:
                    ivPauseResume.setImageResource(R.drawable.ic_pause_circle_outline);
                    break;

                default:
                    break;
            }
        }
    }

    // ----------------------------------------------------------------------
    // notification
    private void startNotification() {
        // Stores the setting so releaseNotification knows whether a notification was posted; when
        // it is off, nothing else happens.
        if ((mUseDownloadNotification = ConfigurationManager.getUseDownloadNotification(this.context.getApplicationContext())) == false) return;

        // Clearing the block lets the next MSG_END_NOTIFICATION cancel this notification.
        mBlockNotification = false;
        mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens this app's activity for the intent that
        // makeDownloadProgressIntent builds.
        Intent intent = makeDownloadProgressIntent();

        PendingIntent pendingIntent = null;
        try {
            pendingIntent =
                    PendingIntent.getActivity(this.context.getApplicationContext(),
                            0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // notification channel - android 8.0 (API level 26)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing ID updates it instead of adding another, so this
            // runs on every start.
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notification_channel_id), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context.getApplicationContext(), context.getString(R.string.notification_channel_id));

        // The big-text style shows the full content text when the notification is expanded.
        NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
        big.setBigContentTitle(context.getString(R.string.notification_content_title));
        big.bigText(context.getString(R.string.notification_content_text));

        builder.setStyle(big);

        builder
                .setSmallIcon(R.drawable.ic_notification_download)

                .setContentTitle(context.getString(R.string.notification_content_title))
                .setContentText(context.getString(R.string.notification_content_text))

                .setContentIntent(pendingIntent)

                .setPriority(Notification.PRIORITY_HIGH);

        Notification notification = builder.build();
        // The fixed ID 4098 makes each start replace the same notification and lets
        // releaseNotification cancel it.
        mNotificationManager.notify(4098, notification);
    }

    /**
     * Cancels notification 4098 unless notifications were off at the last start or a stop has
     * blocked the release, then reopens the progress throttle.
     */
    private void releaseNotification() {
        if (!mUseDownloadNotification) return;
        if (mBlockNotification) return;

        if (mNotificationManager != null)
            mNotificationManager.cancel(4098);

        mUpdateProgress = false;
    }

    /**
     * Builds a URI from the scheme and host string resources with the query data=blank, decodes it
     * and parses it as an intent URI. setPackage limits it to this app's own components. Returns
     * null if decoding or parsing throws.
     */
    private Intent makeDownloadProgressIntent() {
        Intent intent = null;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(context.getString(R.string.scheme_zone_player));
        builder.authority(context.getString(R.string.host_download_working));
        builder.query("data=" + "blank");

        try {
            Uri uri = builder.build();

            String strUri = uri.toString();
            strUri = URLDecoder.decode(strUri, "UTF-8");
            intent = Intent.parseUri(strUri, Intent.URI_INTENT_SCHEME);

            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", this.context.getApplicationContext().getPackageName());

            intent.setPackage(this.context.getApplicationContext().getPackageName());

        } catch (URISyntaxException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return intent;
    }

    // ----------------------------------------------------------------------
    // free space check
    private boolean isUsableSpace() {
        // Compares the space that ContentFileManager reports against 500 MB, i.e. 524,288,000
        // bytes; exactly that amount still passes.
        ContentFileManager instance = ContentFileManager.getInstance(this.context.getApplicationContext());

        long usableSpace = instance.getCurrentUsableSpace();
        return usableSpace >= AVAIL_USABLE_SPACE;
    }

    // ----------------------------------------------------------------------
    // remove all downloads; files of completed downloads are kept
    private void setRemoveAllDownload() {

        if (mDownloadServiceRequest) {
            Lib.log("download-service request status");
            return;
        }

        for (ZoneDownloadReqData reqData : mListDownloadReq) {
            if (reqData.downloadResult != 3) {
                ContentFileManager.getInstance(this.context.getApplicationContext()).deleteFile(reqData.filePath);
            }
        }

        // The database, both lists and the rows are cleared together, so they stay parallel.
        mDB.deleteAllDownloadReq();

        mListDownloadReq.clear();
        mListListener.clear();

        if (mLayoutProgress != null) {
            mLayoutProgress.removeAllViews();
        }
    }

    // ----------------------------------------------------------------------
    // dialogs
    private void dialogRemoveAllDownload() {
        // Shows only a toast; no dialog is created.
        Lib.toaster(context.getApplicationContext(), "remove all download");
    }

    /**
     * Each dialog helper shows a CustomDialog with its code under the tag "download-dialog" and
     * this fragment as listener, so the answer arrives in onDialog; without an attached activity
     * nothing is shown.
     */
    private void dialogNoDownload() {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(23, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    private void dialogNoExtSDCard() {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(25, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    private void dialogExistActiveDownload() {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(32, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    /**
     * Passes the value on as arg, which onDialog case 33 uses as a list index for the retry.
     */
    private void dialogNoNetwork(int downloadID) {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(33, downloadID, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    private void dialogMediaMountError() {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(34, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    /**
     * Fills the storage name into message_check_storage and passes 0 as arg.
     */
    private void dialogNotMatchingLocation(String text) {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(35, 0,
                    getString(R.string.message_check_storage, text), this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    /**
     * Code 27 carries the list index back to onDialog, which then stops the service and deletes
     * that item.
     */
    private void dialogConfirmDeleteDownload(int idx) {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(27, idx, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    private void dialogConfirmDeleteAllDownload() {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(28, this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    /**
     * Code 29 carries the download ID, which stays valid even if the list shifts while the dialog
     * is open.
     */
    private void dialogConfirmDelete(int downloadID) {

        if (getActivity() == null) return;

        DialogFragment dialogFragment = null;
        dialogFragment = CustomDialog.getInstance(29, downloadID, this);

        dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
    }

    /**
     * Schedules the notification release one second later whether or not a dialog appears.
     */
    private void dialogUnusableSpace() {
        handler.sendEmptyMessageDelayed(MSG_END_NOTIFICATION, 1000);

        if (getActivity() != null) {
            if (mMediaMountError) return; // the media mount error dialog is already shown

            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(31, this);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    /**
     * Confirming binds the download service; cancelling does nothing.
     */
    private void dialogNetworkAlert() {
        if (getActivity() != null) {
            PlayerSolahDialog.create(getActivity())
                    .setTitle(getActivity().getString(R.string.dialog_title_common))
                    .setMessage(getActivity().getString(R.string.dialog_message_network_warning))
                    .setPositiveButton(getString(R.string.ok), dialog -> startServiceBind())
                    .setNegativeButton(getString(R.string.cancel), dialog -> {})
                    .build()
                    .show();
        }
    }

    /**
     * Picks one of three messages. With nothing skipped, the total is passed twice; with
     * everything skipped, the already-exists text is used; otherwise the added, total and skipped
     * counts are passed. For example, 3 parsed with 1 skipped passes 2, 3 and 1.
     */
    private void dialogDownloadCount(int totalCount, int exception) {
        if (getActivity() != null) {
            DialogFragment dialogFragment = null;
            dialogFragment = CustomDialog.getInstance(30, -1,
                    (exception == 0) ? getString(R.string.message_add_download_0, Integer.toString(totalCount), Integer.toString(totalCount))
                            : (totalCount == exception) ? context.getApplicationContext().getString(R.string.dialog_already_exist)
                            : getString(R.string.message_add_download_1, Integer.toString(totalCount - exception), Integer.toString(totalCount), Integer.toString(exception)), this);

            dialogFragment.show(getActivity().getSupportFragmentManager(), "download-dialog");
        }
    }

    // ----------------------------------------------------------------------
    // start / stop button of a row
    private class DownloadStopResumeListener implements View.OnClickListener {

        /**
         * ID of the row's request; the list index is looked up again on each click.
         */
        private int downloadID;
        private ImageView viewStopResume;

        DownloadStopResumeListener(int downloadID, View v) {
            this.downloadID = downloadID;
            this.viewStopResume = (ImageView) v;
        }

        /**
         * Stops the running item when its own button is clicked and refuses to start another while
         * one runs. Otherwise it checks the network and the storage location before resuming this
         * item one second later.
         */
        @Override
        public void onClick(View v) {

            // ignore repeated clicks until the service guard is released
            if (mServiceGuard) {
                handler.removeMessages(MSG_RELEASE_SERVICE_GUARD);
                handler.sendEmptyMessageDelayed(MSG_RELEASE_SERVICE_GUARD, TIME_SERVICE_GUARD);

                Lib.toaster(context.getApplicationContext(), R.string.dialog_message_waiting);
                return;
            }

            // The guard is armed before any branch, so even a refused click holds off further
            // clicks for 4000 ms.
            handler.sendEmptyMessageDelayed(MSG_RELEASE_SERVICE_GUARD, TIME_SERVICE_GUARD);
            mServiceGuard = true;

            int idx = getIndexByDownloadID(downloadID);

            // With an active download but no bound service, the click only arms the guard.
            if (mActiveDownload != null) {
                if (mService != null) {

                    // the clicked item is the active download: stop it
                    if (((ZoneDownloadReqData) mActiveDownload.DOWNLOAD_REQ_DATA).downloadID == downloadID) {
                        if (mDownloadServiceRequest) {
                            Lib.log("download-service request status");
                            return;
                        }

                        handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                        viewStopResume.setImageResource(R.drawable.ic_file_download_black);

                    } else {
                        dialogExistActiveDownload();
                    }
                }
            }
            else {

                if (!Lib.isNetworkAvailable(context.getApplicationContext())) {
                    dialogNoNetwork(idx);
                    return;
                }

                // 1: internal storage, 2: external SD card
                if (ConfigurationManager.getUseExtSDCard(context.getApplicationContext())) {
                    // A location recorded for the other storage than the current setting blocks
                    // the resume, and the dialog names the recorded storage.
                    if (mListDownloadReq.get(idx).downloadLocation == 1) {
                        dialogNotMatchingLocation(getString(R.string.internal));
                        return;
                    }
                }
                else {
                    if (mListDownloadReq.get(idx).downloadLocation == 2) {
                        dialogNotMatchingLocation(getString(R.string.external));
                        return;
                    }
                }

                    // Delayed one second like the other starts; the space check happens when
                    // MSG_RESUME_DOWNLOAD is handled.
                    Message message = handler.obtainMessage(MSG_RESUME_DOWNLOAD, idx, -1);
                    handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    // ----------------------------------------------------------------------
    // long click on a row: delete

    private class RemoveItemListener implements View.OnLongClickListener {

        private int downloadID;

        RemoveItemListener(int downloadID) {
            this.downloadID = downloadID;
        }

        /**
         * A long press asks for deletion by download ID; returning true consumes the press, so no
         * click follows.
         */
        @Override
        public boolean onLongClick(View view) {
            dialogConfirmDelete(downloadID);
            return true;
        }
    }
    // ----------------------------------------------------------------------
    // media mount receiver

    private MediaMountReceiver mMediaMountReceiver;
    /**
     * Registers for SD card events only while the external card is in use and no receiver exists
     * yet. Media broadcasts carry file: data, so the filter needs that scheme to match.
     */
    private void startMediaMountReceiver() {
        if (this.context.getApplicationContext() == null) return;

        // only needed when downloading to the external SD card
        if (!ConfigurationManager.getUseExtSDCard(this.context.getApplicationContext())) return;

        if (mMediaMountReceiver != null) return;

        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        s_intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        s_intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        s_intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        s_intentFilter.addDataScheme("file");

        mMediaMountReceiver = new MediaMountReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            IMGApplication.context.registerReceiver(mMediaMountReceiver, s_intentFilter, Context.RECEIVER_EXPORTED);
        }
        else {
            IMGApplication.context.registerReceiver(mMediaMountReceiver, s_intentFilter);
        }
    }

    /**
     * Mirrors startMediaMountReceiver: it acts only while the external card is in use and a
     * receiver exists.
     */
    private void stopMediaMountReceiver() {
        if ((this.context.getApplicationContext()) == null) return;

        // only needed when downloading to the external SD card
        if (!ConfigurationManager.getUseExtSDCard(this.context.getApplicationContext())) return;

        if (mMediaMountReceiver != null) {
            this.context.getApplicationContext().unregisterReceiver(mMediaMountReceiver);
            mMediaMountReceiver    = null;
        }
    }

    private class MediaMountReceiver extends BroadcastReceiver {

        public MediaMountReceiver() {
            super();
        }

        /**
         * Eject, unmount and removal all set the media error, switch storage to internal and stop
         * the download, and eject also shows the mount error dialog. Mounting clears the error but
         * does not switch storage back.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (context.getApplicationContext() == null) return;

            if (action.compareTo(Intent.ACTION_MEDIA_SCANNER_FINISHED) == 0) {
                Lib.toaster(context.getApplicationContext(), "media-scan finished");
            } else if (action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
                mMediaMountError = true;
                dialogMediaMountError();

                ConfigurationManager.setUseExtSDCard(context.getApplicationContext(), false);
                ContentFileManager.getInstance(context.getApplicationContext()).setUseExtSDCard(false);
                handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            } else if (action.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0) {
                Lib.toaster(context.getApplicationContext(), "media mounted");
                mMediaMountError = false;
            } else if (action.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
                mMediaMountError = true;
                ConfigurationManager.setUseExtSDCard(context.getApplicationContext(), false);
                ContentFileManager.getInstance(context.getApplicationContext()).setUseExtSDCard(false);
                Lib.toaster(context.getApplicationContext(), "media unmounted");
                handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            } else if (action.compareTo(Intent.ACTION_MEDIA_REMOVED) == 0) {
                mMediaMountError = true;
                ConfigurationManager.setUseExtSDCard(context.getApplicationContext(), false);
                ContentFileManager.getInstance(context.getApplicationContext()).setUseExtSDCard(false);
                Lib.toaster(context.getApplicationContext(), "media removed");
                handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            }
        }
    }

    // ----------------------------------------------------------------------

    /**
     * Network connection broadcast receiver
     */
    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * On a connectivity change, shows a network error snackbar when there is no active network or
     * the active one is unavailable.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || context.getApplicationContext() == null) {
                return;
            }

            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }

                if (networkInfo == null) {
                    Util.snack(getView(), R.string.network_error, 2000);
                    return;
                }

                if (!networkInfo.isAvailable()) {
                    Util.snack(getView(), R.string.network_error, 2000);
                }
            }
        }
    }

}
