/*
 * Runs lecture-content downloads as a bound foreground service. resumeDownloadTask starts a
 * ResumeAsyncTask on the thread pool for the shared active download, and pauseDownloadTask or
 * stopDownloadTask record a new mDownloadType and cancel that task. The task picks one of three
 * paths from the request's isCert value: a plain file download; a download into a temporary file
 * that is then encrypted with a locally made certificate; or a server-issued certificate followed
 * by a DRM download with identifying request headers. The three transfer methods the task uses
 * resume from the bytes already on disk with an HTTP Range request and check isDownloading()
 * between steps. They write status, result and message codes back into the shared request data.
 * Progress goes to the request's remote listener, a successful download is recorded in the
 * contents database, and castTaskComplete broadcasts the result to registered callbacks and clears
 * the active download.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import kr.co.ixtevio.lib.zonedrm.CertificateError;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.intentdata.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.gui.download.v4.DownloadService4Final;
import kr.ixtevio.lib.zoneplayer.interfaces.ActiveDownload;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/**
 * mActiveDownload and mDownloadType are assigned here but declared in the superclass.
 * mActiveDownload must be static because the static getActiveDownload returns it, so all task code
 * and outside callers see one shared request.
 */
public class DownloadService4 extends DownloadService4Final implements BaseInterface, IntentDataDefine, DownloadInterface {

    /**
     * DRM helper built in onCreate. It makes and saves certificates and encrypts temp files, so
     * every task path that touches certificates relies on onCreate having run first.
     */
    private LibZoneDRM mDRM;
    /**
     * Static, so one slot is shared by every instance of the service. It holds the most recently
     * started task, and pause or stop cancels only that one. A new resume replaces the reference
     * without cancelling the task it held before.
     */
    private static AsyncTask mDownloadTask;

    @Override
    public void onCreate() {
        super.onCreate();
        mDRM = new LibZoneDRM(getApplicationContext());
    }

    /**
     * Only promotes the service to the foreground and returns. The intent is not read and no
     * download starts here, because downloads begin through resumeDownloadTask. The fixed id 4098
     * is reused on every start, so the existing foreground notification is replaced rather than
     * duplicated.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String CHANNEL_ID = getString(R.string.service_channel_id);
        Notification notification;
        // From Android 8 a notification must name an existing channel, so the channel is
        // registered before the builder uses CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification_download)
                    .setContentTitle(getString(R.string.notification_service_title))
                    .setContentText(getString(R.string.notification_service_text))
                    .setPriority(NotificationManagerCompat.IMPORTANCE_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        } else {
            // Releases before Android 8 have no channels. A bare Notification with high priority
            // is posted, with no icon or text set.
            notification = new Notification();
            notification.priority = Notification.PRIORITY_HIGH;
        }

        // From Android 10 the data-sync foreground service type is passed explicitly; earlier
        // releases only accept the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(4098, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(4098, notification);
        }

        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // without a guarantee that onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Registers the channel with IMPORTANCE_NONE and public lock-screen visibility. Creating a
     * channel whose id already exists leaves that channel's importance as it was, so repeating
     * this on every start changes nothing. On Android 8 and later the channel's importance, not
     * the builder's priority, decides how the notification is shown.
     */
    private void createNotificationChannel() {
        final String serviceName = getString(R.string.app_name);
        final String channelId = getString(R.string.service_channel_id);
        NotificationChannel chan = new NotificationChannel(channelId, serviceName, NotificationManagerCompat.IMPORTANCE_NONE);

        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When getSystemService gives null, channel registration is skipped and startForeground is
        // still called.
        if(null != manager) manager.createNotificationChannel(chan);
    }

    /**
     * Removes the foreground notification after the superclass cleanup. mDownloadTask is not
     * cancelled here, so a running task keeps running on its own thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Every bind, whatever the intent, receives the inherited mBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Static access to the shared request for callers without a service reference. It returns null
     * once castTaskComplete has cleared the field.
     */
    public static ActiveDownload getActiveDownload() {
        return mActiveDownload;
    }

    /**
     * Reached from the task's onPostExecute or onCancelled. It sends the final downloadID and
     * downloadResult to each registered callback, then sets mDownloadType to 4 if isDownloading()
     * still holds, and finally clears mActiveDownload.
     */
    private synchronized void castTaskComplete() {

        final int n = mCallbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                // The null check is made per callback. With no active download the loop still
                // walks every callback but sends nothing.
                if (mActiveDownload != null) {
                    mCallbacks.getBroadcastItem(i).valueChanged(mActiveDownload.DOWNLOAD_REQ_DATA.downloadID, mActiveDownload.DOWNLOAD_REQ_DATA.downloadResult);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Type 4 is written only when isDownloading() still holds at completion. Otherwise
        // mDownloadType keeps its current value, such as 2 or 3 from pauseDownloadTask or
        // stopDownloadTask.
        if (isDownloading()) {
            mDownloadType = 4;
        }
        // Cleared after the callbacks have been sent the values above; getActiveDownload returns
        // null from here on.
        mActiveDownload = null;
        // Closes the beginBroadcast above. The pair stays balanced even when no callback was
        // notified.
        mCallbacks.finishBroadcast();

    }

    /**
     * Records type 2 before cancelling. cancel(true) interrupts the worker thread, which cuts
     * short the 300 ms or 600 ms sleeps in the task; those interrupts are caught, so the task goes
     * on to its next isDownloading() check. AsyncTask then calls onCancelled instead of
     * onPostExecute, and that still reaches castTaskComplete.
     */
    @Override
    protected void pauseDownloadTask() {
        mDownloadType = 2;
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
        // The notification is removed at once, while the background task may still be finishing
        // its current chunk or step.
        stopForeground(true);
    }

    /**
     * Same sequence as pause, with type 3 recorded instead of 2.
     */
    @Override
    protected void stopDownloadTask() {
        mDownloadType = 3;
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
        stopForeground(true);
    }

    /**
     * Starts a new task for the current mActiveDownload on the shared thread pool, so it does not
     * queue behind other AsyncTasks on the serial executor. The argument is read at this moment. A
     * null active download makes doInBackground return at once, and castTaskComplete then reports
     * nothing.
     */
    @Override
    protected void resumeDownloadTask() {
        mDownloadTask = new ResumeAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mActiveDownload);
    }

    /**
     * Runs one request end to end. onPreExecute marks type 1 on the main thread, and
     * doInBackground does certificate work, transfer and database update on a worker thread.
     * onPostExecute or onCancelled then closes the run with castTaskComplete.
     */
    private class ResumeAsyncTask extends AsyncTask<ActiveDownload, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDownloadType = 1;
        }

        /**
         * The outcome travels in the request's downloadStatus, downloadResult and downloadMsg
         * fields and in err, where 0 means success. Early returns skip the database and
         * callback-URL steps but still end in castTaskComplete.
         */
        @Override
        protected Void doInBackground(ActiveDownload... motherTask) {

            if (motherTask[0] == null) {
                return null;
            }

            Log.w("DownloadService4", "Download: title: " + motherTask[0].DOWNLOAD_REQ_DATA.courseName + ":" + motherTask[0].DOWNLOAD_REQ_DATA.lectureName);

            int err;
            // isCert selects the path. Any value other than 1, 2, 6 or 7 is a plain download,
            // while 2 or 7 make a local certificate and encrypt. 1 or 6 fall to the last branch,
            // which fetches a certificate from the server; for example, isCert 6 fails both tests
            // and reaches the final else.
            if (motherTask[0].DOWNLOAD_REQ_DATA.isCert != 1 && motherTask[0].DOWNLOAD_REQ_DATA.isCert != 6
                    && motherTask[0].DOWNLOAD_REQ_DATA.isCert != 2 && motherTask[0].DOWNLOAD_REQ_DATA.isCert != 7) { // NON_CERT
                try {
                    // An interrupt from cancel(true) during this pause is caught and logged, so
                    // the flow continues and the later isDownloading() checks decide whether to
                    // stop.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // createTime is stored in whole seconds; the -1 arguments fill size slots that are
                // not known yet.
                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask[0].DOWNLOAD_REQ_DATA.createTime = System.currentTimeMillis() / 1000;
                if (motherTask[0].DOWNLOAD_LISTENER != null) {
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onGetFileInformation(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadResult,
                                -1L, motherTask[0].DOWNLOAD_REQ_DATA.createTime, -1L, -1L);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // This transfer also sets filePath to the destination file, which the database
                // step below uses as its lookup key.
                err = getContentDataRandomAccessFile(motherTask[0]);
            } else if (motherTask[0].DOWNLOAD_REQ_DATA.isCert == 2 ||
                    motherTask[0].DOWNLOAD_REQ_DATA.isCert == 7) { // CERT_TYPE1
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // list is the content directory and name the base file name. Together they form
                // the certificate path, the temp path and the encrypted output path below, so the
                // same strings must be used for all three.
                String list = ContentFileManager.getInstance(getApplicationContext()).
                        getFullDirString(motherTask[0].DOWNLOAD_REQ_DATA.siteID, motherTask[0].DOWNLOAD_REQ_DATA.userID, motherTask[0].DOWNLOAD_REQ_DATA.courseID);
                String name = ContentFileManager.getInstance(getApplicationContext()).
                        getFileNameString(motherTask[0].DOWNLOAD_REQ_DATA.lectureID, motherTask[0].DOWNLOAD_REQ_DATA.fileName, motherTask[0].DOWNLOAD_REQ_DATA.videoQuality);
                String tempName = name + ".tmp";
                String orgFilename = motherTask[0].DOWNLOAD_REQ_DATA.fileName;
                String certName;
                // The extension follows the source name: any fileName containing .mp3 anywhere,
                // such as lecture.mp3, yields name + .mp3, and every other name yields name +
                // .mp4. The temp download uses name + .tmp in the same directory.
                if (orgFilename.contains(".mp3")) {
                    certName = name + ".mp3";
                } else {
                    certName = name + ".mp4";
                }
                // makeCertificate writes the certificate to the certificate folder under
                // zcertificate + list + / + certName. encorderToFile below rebuilds that same
                // path, so the two must change together.
                int err00 = makeCertificate(motherTask[0], list, certName);
                // On failure the listener gets err00 and certificateMsg, and the task returns
                // before any download or database write.
                if (err00 != 0) {
                    // error
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, motherTask[0].DOWNLOAD_REQ_DATA.downloadResult,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, err00, motherTask[0].DOWNLOAD_REQ_DATA.certificateMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return null;
                } else {
                    // success
                    try {
                        // Success is reported with result 4 and no certificate message; the status
                        // and time are then reset for the download phase.
                        motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, 4,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, err00, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // createTime is taken again after the certificate step, so the listener sees the
                // time the download phase began.
                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask[0].DOWNLOAD_REQ_DATA.downloadResult = 4;
                motherTask[0].DOWNLOAD_REQ_DATA.createTime = System.currentTimeMillis() / 1000;
                if (motherTask[0].DOWNLOAD_LISTENER != null) {
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onGetFileInformation(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadResult,
                                -1L, motherTask[0].DOWNLOAD_REQ_DATA.createTime, -1L, -1L);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // makeDirs returns the directory for list, and the file created inside it under
                // tempName receives the raw download.
                File createdTempFile = ContentFileManager.getInstance(DownloadService4.this).makeDirs(list);
                File tempFile = ContentFileManager.getInstance(DownloadService4.this).makeFile(createdTempFile, tempName, true);
                err = getContentDataRandomAccessTempFile(motherTask[0], tempFile);
                // Encryption runs only after a complete temp download. The arguments are the
                // certificate path, the temp file as source and the certName file as output. The
                // encoder's result replaces err, so a failed encryption skips the database step.
                if (err == 0) {
                    // 임시 파일을 인증서로 암호화해 최종 파일로 저장한다.
                    err = mDRM.encorderToFile(LibZoneDRM.SAVE_CERT_FOLDER + "/zcertificate" + list + "/" + certName,
                            list + "/" + tempName,
                            list + "/" + certName);
                    try {
                        // Pauses 600 ms after encryption; an interrupt from cancel(true) cuts it
                        // short without stopping the flow.
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Both outcomes set filePath to the encrypted file and delete the temp file,
                    // so after an encoding failure the downloaded temp data is gone.
                    if (err == 0) {
                        motherTask[0].DOWNLOAD_REQ_DATA.filePath = list + "/" + certName;
                        ContentFileManager.getInstance(DownloadService4.this).deleteFile(tempFile.getPath());
                    } else {
                        motherTask[0].DOWNLOAD_REQ_DATA.filePath = list + "/" + certName;
                        ContentFileManager.getInstance(DownloadService4.this).deleteFile(tempFile.getPath());
                    }
                }
            } else { // CERT_TYPE2
                try {
                    // The certificate lookup is announced with fixed status 1 and result 4 before
                    // downloadCertificate changes the request fields.
                    motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg = "인증서 조회";
                    motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID, 1, 4, motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, 0, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // downloadCertificate returns 0 or -1 and leaves the details in the request
                // fields. It also sets filePath, because the DRM transfer below does not.
                int certErr = downloadCertificate(motherTask[0]);
                if (certErr == 0) { /** 인증서 확인*/
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, motherTask[0].DOWNLOAD_REQ_DATA.downloadResult, motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, certErr, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (certErr == 2007) {
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, motherTask[0].DOWNLOAD_REQ_DATA.downloadResult, motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, certErr, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, motherTask[0].DOWNLOAD_REQ_DATA.downloadResult, motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, certErr, motherTask[0].DOWNLOAD_REQ_DATA.certificateMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Any other code ends the task after forwarding certificateMsg. Within
                    // downloadCertificate, only the 3070 case sets that message.
                    return null;
                }
                // The DRM transfer appends fileName to this fixed certificate endpoint.
                err = getDRMContentDataRandomAccessFile("https://api.content-drm.example/service/certificate_dn/", motherTask[0]);
            }

            // err here is the result of the transfer, or of the encoding on the encrypted path.
            if (err == 0) {
                // Subtitles and the course image are fetched only after the main file succeeded;
                // err is not updated from these calls.
                getSubtitlesData(motherTask[0]);
                getCourseImageBitmap(motherTask[0]);
                /**
                 * 모든 작업(다운로드와 DB장애 및 에러 포함) 종료
                 * */
                motherTask[0].DOWNLOAD_REQ_DATA.downloadResult = 3;
                try {
                    // Result 3 is sent with a fixed save-complete message before the database
                    // write, so the listener hears of completion even if the write below fails.
                    motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                            motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, motherTask[0].DOWNLOAD_REQ_DATA.downloadResult, "콘텐츠 저장 완료", err, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // 컨텐츠 정보를 데이터베이스에 저장한다.
                ContentsDatabaseImpl contentsDatabase = ContentsDatabase4.getInstance(getApplicationContext());
                // filePath is the key. An existing row for the same path is updated in place,
                // otherwise a row is added, so downloading the same file twice keeps one row. For
                // example, a lookup result of -1 adds a row and stores the new id as fileID. Both
                // branches then read lmsID back from the database.
                int fileID = contentsDatabase.getFileIndexByFilePath(motherTask[0].DOWNLOAD_REQ_DATA.filePath);
                int retID;
                if (fileID < 0) {
                    retID = contentsDatabase.addFileInfo(motherTask[0].DOWNLOAD_REQ_DATA);
                    motherTask[0].DOWNLOAD_REQ_DATA.fileID = retID;
                    motherTask[0].DOWNLOAD_REQ_DATA.lmsID = contentsDatabase.getLMSIDofCurrentFileID();
                } else {
                    retID = contentsDatabase.updateFileInfo(fileID, motherTask[0].DOWNLOAD_REQ_DATA);
                    motherTask[0].DOWNLOAD_REQ_DATA.fileID = fileID;
                    motherTask[0].DOWNLOAD_REQ_DATA.lmsID = contentsDatabase.getLMSIDofCurrentFileID();
                }
                // A negative id from add or update raises a toast. err is 0 at this point, so the
                // text begins with 0.
                if (retID < 0) {
                    Lib.toaster(getApplicationContext(),err + " :데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
                }
                // Only requests carrying a downURL post message 4 to mHandler, with that URL, the
                // site id, the user id and the extra info packed into the bundle.
                if (StringUtil.isNotBlank(motherTask[0].DOWNLOAD_REQ_DATA.downURL)) { // LMS 와 같이 쓰일 때
                    Message message = mHandler.obtainMessage(4);
                    Bundle bundle = new Bundle();
                    bundle.putString("key-callback-url", motherTask[0].DOWNLOAD_REQ_DATA.downURL);
                    bundle.putString("key-callback-site-id", motherTask[0].DOWNLOAD_REQ_DATA.siteID);
                    bundle.putString("key-callback-user-id", motherTask[0].DOWNLOAD_REQ_DATA.userID);
                    bundle.putString("key-callback-ext-info",  motherTask[0].DOWNLOAD_REQ_DATA.extInfo);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
            else {
                // When isDownloading() no longer holds, a failure is reported only through
                // castTaskComplete, not through onNotifyStatus.
                if (isDownloading()) {
                    try {
                        motherTask[0].DOWNLOAD_LISTENER.onNotifyStatus(motherTask[0].DOWNLOAD_REQ_DATA.downloadID,
                                motherTask[0].DOWNLOAD_REQ_DATA.downloadStatus, motherTask[0].DOWNLOAD_REQ_DATA.downloadResult, motherTask[0].DOWNLOAD_REQ_DATA.downloadMsg, err, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after a normal finish, including every early return from
         * doInBackground.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            castTaskComplete();
        }

        /**
         * Called instead of onPostExecute after cancel(true). It writes result 2 into the shared
         * request, so callbacks receive 2 however far the transfer got.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mActiveDownload.DOWNLOAD_REQ_DATA.downloadResult = 2;
            castTaskComplete();
        }
    }

	/*
	 *  인증에 실패하면 다운로드를 시작하지 않는다.
	 * @param motherTask*/
    private int downloadCertificate(ActiveDownload motherTask) {
        // Has the DRM helper fetch and save a certificate for this file, returning 0 on success or
        // -1 otherwise, with the reason left in downloadStatus, downloadResult, certificateCode
        // and downloadMsg. filePath is fixed to the certificate-based name before the call. A stop
        // before starting gives status 2, result 2 and -1.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        String downloadPath = ContentFileManager.getInstance(getApplicationContext()).parseCertificateFileName(
                motherTask.DOWNLOAD_REQ_DATA.siteID,
                motherTask.DOWNLOAD_REQ_DATA.userID,
                motherTask.DOWNLOAD_REQ_DATA.courseID,
                motherTask.DOWNLOAD_REQ_DATA.lectureID,
                motherTask.DOWNLOAD_REQ_DATA.fileName,
                motherTask.DOWNLOAD_REQ_DATA.videoQuality, true);
        motherTask.DOWNLOAD_REQ_DATA.filePath = downloadPath;

        // mdcap joins the platform, SDK level, package, versionCode and device model with slashes,
        // for example android/30/<package>/15/<model>. A failed package lookup passes null
        // instead.
        String mdcap;
        try {
            mdcap = "android/" +
                    "" + Build.VERSION.SDK_INT +
                    "/" + getPackageName() +
                    "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode +
                    "/" + Lib.getModelName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mdcap = null;
        }

        // The password argument is an empty string. The user key, etcInfo, device UUID and mdcap
        // are passed alongside, and downloadPath is where the certificate is saved.
        CertificateError err = mDRM.saveCertificate2(motherTask.DOWNLOAD_REQ_DATA.siteID,
                //String userName,
                motherTask.DOWNLOAD_REQ_DATA.userID,
                //String userPwd,
                "",
                //String userKey,
                motherTask.DOWNLOAD_REQ_DATA.userKey,
                //String etcInfo,
                motherTask.DOWNLOAD_REQ_DATA.etcInfo,
                //String deviceInfo,
                Lib.getDeviceUUID(getApplicationContext()),
                //String mdcap,
                mdcap,
                //String fileName,
                motherTask.DOWNLOAD_REQ_DATA.fileName,
                //String certPath
                downloadPath);

        // A null error object means the certificate was saved. sendCertInfo(true) then reports
        // status 2 and result 4 with no sizes.
        if (err == null) {
            /**
             * if success
             * */
            sendCertInfo(motherTask, true);
            return 0;
        }

        switch (err.getBizNo()) {
            // Code 2007 goes through sendCertInfo(false), which sets status 3 and result 4 and
            // appends .mp4 to filePath. The method still returns -1 afterwards.
            case 2007:
                sendCertInfo(motherTask, false);
                break;
            // The listed codes and the default all set status 2 and result 1, copy the code into
            // certificateCode and build downloadMsg with the code in parentheses. For example,
            // code 3060 ends the message with (3060).
            case 3060:
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.certificateCode = err.getBizNo();
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "미인증 기기: (" + motherTask.DOWNLOAD_REQ_DATA.certificateCode + ")";
                break;
            // Only this case also copies the error text into certificateMsg, which the caller
            // passes on to the listener.
            case 3070:
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.certificateCode = err.getBizNo();
                motherTask.DOWNLOAD_REQ_DATA.certificateMsg = err.getErrorMsg();
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "센터오류: (" + motherTask.DOWNLOAD_REQ_DATA.certificateCode + ")";
                break;
            default:
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.certificateCode = err.getBizNo();
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "인증오류: (" + motherTask.DOWNLOAD_REQ_DATA.certificateCode + ")";
        }

        return -1;
    }

    /**
     * 인증파일 생성
     * @param motherTask
     * @param dirPath
     * @param certPath
     * @return 0 if success, -1 if error
     */
    private int makeCertificate(ActiveDownload motherTask, String dirPath, String certPath) {

        // Builds a certificate through the DRM helper for dirPath/certPath and writes its text
        // into the certificate folder, returning 0 or -1. A stop before starting gives status 2,
        // result 2 and -1.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        String cert = mDRM.makeCertificate(motherTask.DOWNLOAD_REQ_DATA.siteID,
                motherTask.DOWNLOAD_REQ_DATA.userID,
                dirPath + "/" + certPath);
        int error = 0;
        // When isNotBlank rejects the certificate string, no file is written and error becomes -1.
        if (StringUtil.isNotBlank(cert)) {
            ContentFileManager manager = ContentFileManager.getInstance(DownloadService4.this);
            String fp;
            // Mirrors dirPath under the certificate folder with a zcertificate prefix; for
            // example, dirPath /a/b gives SAVE_CERT_FOLDER + /zcertificate/a/b.
            fp = LibZoneDRM.SAVE_CERT_FOLDER + "/zcertificate" + dirPath;
            File certificateDirectory = manager.makeDirs(fp);
            FileOutputStream certificateOS = null; // 인증서
            try {
                File certificate = manager.makeFile(certificateDirectory, certPath, true);
                // append is false, so an existing certificate file is overwritten. getBytes uses
                // the platform default charset.
                certificateOS = new FileOutputStream(certificate, false);
                certificateOS.write(cert.getBytes());
                certificateOS.flush();
                certificateOS.close();
            } catch (IOException e) {
                // The status 3 set here is replaced by status 2 below when isDownloading() still
                // holds.
                error = -1;
                e.printStackTrace();
                /** 파일생성 에러*/
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            } finally {
                // This close repeats the one in the try, where closing an already closed
                // FileOutputStream has no effect. It matters when write or flush throws first.
                try {
                    if (certificateOS != null) {
                        certificateOS.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            error = -1;
        }

        // A stop during certificate writing takes precedence over any error and returns status 3,
        // result 2 and -1. A certificate file already written is left in place.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        // certificateCode becomes -1 here, so the message ends with (-1).
        if (error != 0) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.certificateCode = error;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "인증오류: (" + motherTask.DOWNLOAD_REQ_DATA.certificateCode + ")";
        } else {
            sendCertInfo(motherTask, true);
        }

        return error;
    }

    /**
     * Publishes certificate progress through onGetFileInformation and does nothing for a null
     * task. With certFlag true it reports status 2, result 4 and no sizes. With false it reports
     * status 3, result 4 and a fresh createTime, and it checks the listener for null first.
     */
    private void sendCertInfo(ActiveDownload motherTask, boolean certFlag) {
        if (motherTask == null) {
            return;
        }

        if (certFlag) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 2;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
            try {
                motherTask.DOWNLOAD_LISTENER.onGetFileInformation(motherTask.DOWNLOAD_REQ_DATA.downloadID,
                        motherTask.DOWNLOAD_REQ_DATA.downloadStatus,
                        motherTask.DOWNLOAD_REQ_DATA.downloadResult,
                        -1L, -1L, -1L, -1L);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
            // Appends on each call, so a second call for the same request would give a path ending
            // in .mp4.mp4.
            motherTask.DOWNLOAD_REQ_DATA.filePath += ".mp4";
            motherTask.DOWNLOAD_REQ_DATA.createTime = System.currentTimeMillis() / 1000;
            if (motherTask.DOWNLOAD_LISTENER != null) {
                try {
                    motherTask.DOWNLOAD_LISTENER.onGetFileInformation(motherTask.DOWNLOAD_REQ_DATA.downloadID,
                            motherTask.DOWNLOAD_REQ_DATA.downloadStatus,
                            motherTask.DOWNLOAD_REQ_DATA.downloadResult,
                            -1L, motherTask.DOWNLOAD_REQ_DATA.createTime, -1L, -1L);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 저장할 공간이 있는지 체크한다. (여유 공간 10MB 포함)
     * @param motherTask
     * @param destinationDirectory
     * @param totalSize
     * @return true if has enough space, false if not enough space
     */
    private boolean enableSpace(ActiveDownload motherTask, File destinationDirectory, long totalSize) {
        // Requires the requested size plus a 10,485,760-byte margin (10 x 1024 x 1024). For
        // example, 50 MB free and 45 MB to fetch needs 45 + 10 = 55 MB, so the check fails with
        // result 1. getFreeSpace counts unallocated bytes, which can exceed what the app is
        // allowed to use.
        if (destinationDirectory.getFreeSpace() < totalSize + 10485760L) {
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "저장 공간 부족";
            return false; // 저장공간 부족함
        }

        return true; // 저장공간 충분함
    }

	/*
	 * 다운로드 시도한다.
	 * @param contentURLBase
	 * @return 0 if success, -1 if error
	 */

    private int getDRMContentDataRandomAccessFile(String contentURLBase, ActiveDownload motherTask) {

        // Downloads a DRM file from contentURLBase + fileName into the course directory, appending
        // to any part already there, and returns 0 or -1 with the reason in the request fields. It
        // does not set filePath. A stop before any work gives status 3, result 2 and -1.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        // 파일을 만든다.
        File downloadDir = ContentFileManager.getInstance(DownloadService4.this)
                .makeSubDirectory(motherTask.DOWNLOAD_REQ_DATA.siteID,
                        motherTask.DOWNLOAD_REQ_DATA.userID,
                        motherTask.DOWNLOAD_REQ_DATA.courseID);
        // The name comes from parseFileName(fileName, true); the plain path passes false. A null
        // result is reported below as a file creation error.
        File destinationFile = ContentFileManager.getInstance(DownloadService4.this)
                .makeFile(downloadDir,
                        motherTask.DOWNLOAD_REQ_DATA.lectureID,
                        ContentFileManager.getInstance(DownloadService4.this).
                                parseFileName(motherTask.DOWNLOAD_REQ_DATA.fileName, true),
                        motherTask.DOWNLOAD_REQ_DATA.videoQuality, false);

        if (destinationFile == null) {
            /**
             * 파일 생성에러
             * */
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "파일 생성 오류";
            return -1;
        }

        RandomAccessFile raf;
        long downloadTotalSize = 0;
        try {
            // rw opens or creates the file without truncating it. Its current length becomes the
            // resume offset, and the pointer moves to the end so new bytes are appended. For
            // example, 4096 bytes left from a cut-off run make the offset 4096.
            raf = new RandomAccessFile(destinationFile, "rw");
            downloadTotalSize = raf.length();
            raf.seek(downloadTotalSize);
        } catch (IOException e) {
            /** 파일생성 에러*/
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "파일 생성 오류";
            return -1;
        }

        // Checked again after file setup, so a stop during directory and file creation returns
        // before a connection is opened.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        /**
         * 링크의 공백을 %20 으로 바꾼다.
         * */
        String fullURL = (contentURLBase + motherTask.DOWNLOAD_REQ_DATA.fileName).replaceAll(" ", "%20");
        // Only spaces are encoded before the URL is built; for example, my file.mp4 becomes
        // my%20file.mp4, and other characters are left as they are.
        URL url;
        HttpURLConnection conn;
        try {
            url = new URL(fullURL);
            conn = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "콘텐츠 주소 오류";
            return -1;
        }

        if (conn == null) {
            /**
             * 네트워크 에러
             * */
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        try {
            // The headers carry the site, user, file name, user key, extra info and device UUID
            // with an empty password, matching the values given to saveCertificate2.
            conn.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Client-Id", motherTask.DOWNLOAD_REQ_DATA.siteID);
            conn.setRequestProperty("User-Id", motherTask.DOWNLOAD_REQ_DATA.userID);
            conn.setRequestProperty("User-Pw", "");
            conn.setRequestProperty("Filename", motherTask.DOWNLOAD_REQ_DATA.fileName);
            conn.setRequestProperty("User-Key", motherTask.DOWNLOAD_REQ_DATA.userKey);
            conn.setRequestProperty("Etcinfo", motherTask.DOWNLOAD_REQ_DATA.etcInfo);
            conn.setRequestProperty("Device-Info",  Lib.getDeviceUUID(getApplicationContext()));
            // The Application header has the same layout as mdcap in downloadCertificate. If the
            // package lookup fails the header is left out and the request still goes ahead.
            try {
                conn.setRequestProperty("Application", "android"
                        + "/" + Build.VERSION.SDK_INT
                        + "/" + getPackageName()
                        + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
                        + "/" + Lib.getModelName());
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            conn.setRequestProperty("Auth-Version", "1");
            // Asks for everything from the resume offset onward, for example bytes=4096-. An empty
            // file gives bytes=0-, the whole file.
            conn.setRequestProperty("Range", "bytes=" + String.valueOf(downloadTotalSize) + "-"); // 전송 바이트 범위
        } catch (ProtocolException e) {
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        // The length is read before restartIfRangeIgnored, so it covers the whole file for a 200
        // reply and only the rest for a partial reply; either way offset plus length is the full
        // size. For example, 4096 bytes on disk and 6000 remaining give fileSize 10096. If the
        // server ignores Range and sends all 10096 bytes, the offset drops to 0 and fileSize is
        // still 10096.
        long contentLength = getContentsLength(conn);
        downloadTotalSize = restartIfRangeIgnored(conn, raf, downloadTotalSize);
        motherTask.DOWNLOAD_REQ_DATA.fileSize = downloadTotalSize + contentLength;
        motherTask.DOWNLOAD_REQ_DATA.totalSize = motherTask.DOWNLOAD_REQ_DATA.fileSize;
        motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
        motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
        try {
            // The listener gets the full expected size here, and the progress updates below report
            // bytes so far against it.
            motherTask.DOWNLOAD_LISTENER.onGetFileInformation(motherTask.DOWNLOAD_REQ_DATA.downloadID, motherTask.DOWNLOAD_REQ_DATA.downloadStatus, motherTask.DOWNLOAD_REQ_DATA.downloadResult, motherTask.DOWNLOAD_REQ_DATA.fileSize, -1L, -1L, -1L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Only a positive length leads to a transfer; 0 and -1 are handled in the else branch.
        if (contentLength > 0) { // 다운로드 가능한 상태
            // The space check counts only the remaining length, not the part already on disk.
            if (!enableSpace(motherTask, downloadDir, contentLength)) {
                /**
                 * 공간이 부족함
                 * */
                return -1;
            }
            // Data moves in 1024-byte chunks. Each written chunk advances downloadTotalSize and is
            // reported to the listener at once.
            byte[] buf = new byte[1024];
            BufferedInputStream is;
            try {
                is = new BufferedInputStream(conn.getInputStream());
                while (true) {
                    int read = is.read(buf, 0, 1024);
                    // isDownloading() is checked after each read, so after a stop the chunk just
                    // read is dropped and the loop ends. The size check below then fails because
                    // bytes are missing.
                    if (read == -1 || !isDownloading()) {
                        break;
                    }
                    raf.write(buf, 0, read);
                    downloadTotalSize += read;
                    try {
                        motherTask.DOWNLOAD_LISTENER.onUpdateProgress(motherTask.DOWNLOAD_REQ_DATA.downloadID, motherTask.DOWNLOAD_REQ_DATA.fileSize, downloadTotalSize);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // A read or write error closes the file and keeps what was written, so the next
                // attempt resumes after it. ENOSPC in the message selects the storage-shortage
                // text instead of the generic save-failure text.
                try {
                    raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = e.getMessage().contains("ENOSPC") ? "저장 공간 부족" : "파일 저장 실패";
                return -1;
            } // while

            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A stopped or short transfer leaves downloadTotalSize below fileSize and returns -1
            // with result 1, not result 2. The partial file stays on disk for the next resume.
            if (motherTask.DOWNLOAD_REQ_DATA.fileSize != downloadTotalSize) {
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "파일 저장 오류";
                return -1;
            }
        } else {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A length of -1 is treated as a failed connection; the file is already closed and any
            // part on disk is kept.
            if (contentLength == -1) { // Download Connect Fail
                /**
                 * HTTP 접속 실패
                 * */
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                Log.w("DownloadService4", "donwload: ontentLength == -1");
                return -1;
            }
            else if (contentLength == 0) {
                // A zero length counts as success and clears the message.
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "";
                Log.w("DownloadService4", "donwload: ontentLength == 0");
            }
            // Negative lengths other than -1 match neither test above and also return 0.
            return 0;
        }

        return 0;
    }

	/*
	 * 다운로드 시도한다.
	 * @param tempFile
	 * @return 0 if success, -1 if error
	 */

    private int getContentDataRandomAccessTempFile(ActiveDownload item, File tempFile) {

        // Downloads into the given temp file, resuming from its length, and sends only a Range
        // header without the identifying headers. Returns 0 or -1; a stop before any work gives
        // status 3, result 2 and -1.
        if (!isDownloading()) {
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        // A null temp file passed by the caller is reported as a file creation error.
        if (tempFile == null) {
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 1;
            item.DOWNLOAD_REQ_DATA.downloadMsg = "파일 생성 오류";
            return -1;
        }

        RandomAccessFile raf;
        long downloadTotalSize = 0;
        try {
            raf = new RandomAccessFile(tempFile, "rw");
            downloadTotalSize = raf.length();
            raf.seek(downloadTotalSize);
        } catch (IOException e) {
            /** 파일생성 에러*/
            e.printStackTrace();
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 1;
            item.DOWNLOAD_REQ_DATA.downloadMsg = "파일 생성 오류";
            return -1;
        }

        if (!isDownloading()) {
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        HttpURLConnection conn;
        try {
            URL url;
            // On this path fileName holds the complete content URL, while the DRM path appends it
            // to a base.
            url = new URL(item.DOWNLOAD_REQ_DATA.fileName);
            conn = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 1;
            item.DOWNLOAD_REQ_DATA.downloadMsg = "콘텐츠 주소 오류";
            return -1;
        }

        if (conn == null) {
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 1;
            item.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        try {
            conn.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + String.valueOf(downloadTotalSize) + "-"); // 전송 바이트 범위
        } catch (ProtocolException e) {
            e.printStackTrace();
            item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            item.DOWNLOAD_REQ_DATA.downloadResult = 1;
            item.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        // Offset plus remaining length gives fileSize. A server that ignores Range makes the temp
        // file restart at 0.
        long contentLength = getContentsLength(conn);
        downloadTotalSize = restartIfRangeIgnored(conn, raf, downloadTotalSize);
        item.DOWNLOAD_REQ_DATA.fileSize = downloadTotalSize + contentLength;
        item.DOWNLOAD_REQ_DATA.totalSize = item.DOWNLOAD_REQ_DATA.fileSize;
        item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
        item.DOWNLOAD_REQ_DATA.downloadResult = 4;

        if (ConfigurationManager.getDebug(getApplicationContext())) Lib.log("contentLength: " + contentLength);

        try {
            // Unlike the other transfer paths, this one reports contentLength, the bytes still to
            // come, instead of the full fileSize.
            item.DOWNLOAD_LISTENER.onGetFileInformation(item.DOWNLOAD_REQ_DATA.downloadID, item.DOWNLOAD_REQ_DATA.downloadStatus, item.DOWNLOAD_REQ_DATA.downloadResult, contentLength, -1L, -1L, -1L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (contentLength > 0) {
            // Space is checked in the temp file's parent directory.
            if (!enableSpace(item, tempFile.getParentFile(), contentLength)) {
                /**
                 * 공간이 부족함
                 * */
                return -1;
            }
            byte[] buf = new byte[1024];
            BufferedInputStream is;
            try {
                is = new BufferedInputStream(conn.getInputStream());
                while (true) {
                    int read = is.read(buf, 0, 1024);
                    if (read == -1 || !isDownloading()) {
                        break;
                    }
                    raf.write(buf, 0, read);
                    downloadTotalSize += read;
                    try {
                        item.DOWNLOAD_LISTENER.onUpdateProgress(item.DOWNLOAD_REQ_DATA.downloadID, item.DOWNLOAD_REQ_DATA.fileSize, downloadTotalSize);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                try {
                    raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                item.DOWNLOAD_REQ_DATA.downloadResult = 1;
                // Any IOException here, including a full disk, is reported with the network error
                // text.
                item.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                return -1;
            } // while

            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (item.DOWNLOAD_REQ_DATA.fileSize != downloadTotalSize) {
                item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                item.DOWNLOAD_REQ_DATA.downloadResult = 1;
                item.DOWNLOAD_REQ_DATA.downloadMsg = "파일 저장 오류";
                return -1;
            }
        } else {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a positive length, fileSize equals downloadTotalSize only when contentLength
            // is 0. For example, 500 bytes on disk and a length of -1 give fileSize 499, which
            // differs from 500, so the result is a network error.
            if (item.DOWNLOAD_REQ_DATA.fileSize != downloadTotalSize) {
                item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                item.DOWNLOAD_REQ_DATA.downloadResult = 1;
                item.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                return -1;
            } else {
                item.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                item.DOWNLOAD_REQ_DATA.downloadResult = 4;
                item.DOWNLOAD_REQ_DATA.downloadMsg = "";
            }
        }

        return 0;
    }

	/*
	 * 다운로드 시도한다.
	 * @return 0 if success, -1 if error
	 */

    private int getContentDataRandomAccessFile(ActiveDownload motherTask) {

        // Downloads fileName as a full URL into the course directory with only a Range header,
        // resuming from the existing file. Returns 0 or -1 with the reason in the request fields;
        // a stop before any work gives status 3, result 2 and -1.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        // 파일을 만든다.
        File downloadDir = ContentFileManager.getInstance(DownloadService4.this)
                .makeSubDirectory(motherTask.DOWNLOAD_REQ_DATA.siteID,
                        motherTask.DOWNLOAD_REQ_DATA.userID,
                        motherTask.DOWNLOAD_REQ_DATA.courseID);
        // The name comes from parseFileName(fileName, false), where the DRM path passes true.
        File destinationFile = ContentFileManager.getInstance(DownloadService4.this)
                .makeFile(downloadDir,
                        motherTask.DOWNLOAD_REQ_DATA.lectureID,
                        ContentFileManager.getInstance(DownloadService4.this)
                                .parseFileName(motherTask.DOWNLOAD_REQ_DATA.fileName, false),
                        motherTask.DOWNLOAD_REQ_DATA.videoQuality, false);
        if (destinationFile == null) {
            /**
             * 객체 생성 오류
             * */
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "파일 생성 오류";
            return -1; // 파일을 열수 없다.
        }

        // Set before the transfer, so the path is already stored when a later step fails.
        // doInBackground looks up the database row by this value.
        motherTask.DOWNLOAD_REQ_DATA.filePath = destinationFile.getPath(); // 중요 filePath

        RandomAccessFile raf;
        long downloadTotalSize = 0;
        try {
            raf = new RandomAccessFile(destinationFile, "rw");
            downloadTotalSize = raf.length();
            raf.seek(downloadTotalSize);
        } catch (IOException e) {
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "파일 생성 오류";
            return -1;
        }

        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        HttpURLConnection conn;
        try {
            URL url;
            url = new URL(motherTask.DOWNLOAD_REQ_DATA.fileName);
            conn = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "콘텐츠 주소 오류";
            return -1; // 연결에러
        }

        if (conn == null) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        try {
            conn.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + String.valueOf(downloadTotalSize) + "-"); // 전송 바이트 범위
        } catch (ProtocolException e) {
            /**
             * 네트워크 에러
             * */
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        long contentLength = getContentsLength(conn);
        downloadTotalSize = restartIfRangeIgnored(conn, raf, downloadTotalSize);
        motherTask.DOWNLOAD_REQ_DATA.fileSize = downloadTotalSize + contentLength;
        motherTask.DOWNLOAD_REQ_DATA.totalSize = motherTask.DOWNLOAD_REQ_DATA.fileSize;
        motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
        motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
        try {
            motherTask.DOWNLOAD_LISTENER.onGetFileInformation(motherTask.DOWNLOAD_REQ_DATA.downloadID, motherTask.DOWNLOAD_REQ_DATA.downloadStatus, motherTask.DOWNLOAD_REQ_DATA.downloadResult, motherTask.DOWNLOAD_REQ_DATA.fileSize, -1L, -1L, -1L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (contentLength > 0) {
            if (!enableSpace(motherTask, downloadDir, contentLength)) {
                /**
                 * 공간이 부족함
                 * */
                return -1;
            }
            byte[] buf = new byte[1024];
            try {
                // The status code is read first and discarded, which sends the request. For an
                // HTTP error status getInputStream then throws, and that lands in the network
                // error branch below.
                conn.getResponseCode();
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                while (true) {
                    int read = is.read(buf, 0, 1024);
                    if (read == -1 || !isDownloading()) {
                        break;
                    }
                    raf.write(buf, 0, read);
                    downloadTotalSize += read;
                    try {
                        motherTask.DOWNLOAD_LISTENER.onUpdateProgress(motherTask.DOWNLOAD_REQ_DATA.downloadID, motherTask.DOWNLOAD_REQ_DATA.fileSize, downloadTotalSize);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                try {
                    raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                return -1;
            } // while

            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (motherTask.DOWNLOAD_REQ_DATA.fileSize != downloadTotalSize) {
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "파일 저장 오류";
                return -1;
            }
        } else {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Same size rule as the temp path: without a positive length, only contentLength 0
            // passes as success.
            if (motherTask.DOWNLOAD_REQ_DATA.fileSize != downloadTotalSize) {
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                return -1;
            } else {
                motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
                motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "";
            }
        }

        return 0;
    }

    /**
     * A server that ignores Range answers 200 with the whole file, so the file starts over: the
     * bytes on disk are dropped and 0 is returned; otherwise downloadTotalSize is returned as is.
     */
    private long restartIfRangeIgnored(HttpURLConnection conn, RandomAccessFile raf, long downloadTotalSize) {
        // getResponseCode is only consulted when bytes are already on disk, since with offset 0
        // there is nothing to discard. For example, offset 4096 and a 200 reply truncate the file
        // and return 0, while a 206 reply keeps 4096. setLength(0) also moves the file pointer
        // back to 0, so new writes start at the beginning. If reading the code throws, the offset
        // is returned unchanged.
        try {
            if (downloadTotalSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                raf.setLength(0);
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return downloadTotalSize;
    }

    /**
     * contentURLBase 뒤에 파일 이름을 붙인 주소에서 콘텐츠를 직접 내려받는다.
     * */
    private int getRedirectContentData(String contentURLBase, ActiveDownload motherTask) {
        // Downloads contentURLBase + fileName into a freshly written file, sending the identifying
        // headers but no Range, so nothing is resumed. Returns 0 only when the task is still
        // downloading, all contentLength bytes arrived and the streams closed cleanly.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        }

        // Unlike the DRM path, spaces in fileName are not encoded here.
        String fullURL = contentURLBase + motherTask.DOWNLOAD_REQ_DATA.fileName;
        URL url;
        HttpURLConnection conn;
        try {
            url = new URL(fullURL);
            conn = (HttpURLConnection) url.openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "콘텐츠 주소 오류";
            return -1; // 연결에러
        }

        if (conn == null) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        try {
            conn.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Client-Id", motherTask.DOWNLOAD_REQ_DATA.siteID);
            conn.setRequestProperty("User-Id", motherTask.DOWNLOAD_REQ_DATA.userID);
            conn.setRequestProperty("User-Pw", "");
            conn.setRequestProperty("Filename", motherTask.DOWNLOAD_REQ_DATA.fileName);
            conn.setRequestProperty("User-Key", motherTask.DOWNLOAD_REQ_DATA.userKey);
            conn.setRequestProperty("Etcinfo", motherTask.DOWNLOAD_REQ_DATA.etcInfo);
            conn.setRequestProperty("Device-Info", Lib.getDeviceUUID(getApplicationContext()));
            try {
                conn.setRequestProperty("Application", "android"
                        + "/" + Build.VERSION.SDK_INT
                        + "/" + getPackageName()
                        + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
                        + "/" + Lib.getModelName());
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            conn.setRequestProperty("Auth-Version", "1");
        } catch (ProtocolException e) {
            e.printStackTrace();
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        }

        long contentLength = getContentsLength(conn);
        // fileSize is the raw length, because without partial data there is no offset to add.
        motherTask.DOWNLOAD_REQ_DATA.fileSize = contentLength;
        motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
        motherTask.DOWNLOAD_REQ_DATA.downloadResult = 4;
        try {
            motherTask.DOWNLOAD_LISTENER.onGetFileInformation(motherTask.DOWNLOAD_REQ_DATA.downloadID, motherTask.DOWNLOAD_REQ_DATA.downloadStatus, motherTask.DOWNLOAD_REQ_DATA.downloadResult, contentLength, -1L, -1L, -1L);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // 파일을 만든다.
        File contentDirectory = ContentFileManager.getInstance(DownloadService4.this)
                .makeSubDirectory(motherTask.DOWNLOAD_REQ_DATA.siteID,
                        motherTask.DOWNLOAD_REQ_DATA.userID,
                        motherTask.DOWNLOAD_REQ_DATA.courseID);
        byte[] buf = new byte[1024];
        /**
         * 저장할 공간이 있는지 미리 체크하고 받는다.
         * */
        FileOutputStream fos = null;
        BufferedOutputStream out = null;
        // The space check runs before the file is created, using contentLength as reported. A
        // length of -1 lowers the requirement by one byte.
        if (!enableSpace(motherTask, contentDirectory, contentLength)) {
            /**
             * 공간이 부족
             * */
            return -1;
        }

        BufferedInputStream is = null;
        long incTotalSize = 0;
        boolean closed = true;
        try {
            int read;
            File file = ContentFileManager.getInstance(DownloadService4.this)
                    .makeFile(contentDirectory,
                            motherTask.DOWNLOAD_REQ_DATA.lectureID,
                            ContentFileManager.getInstance(DownloadService4.this)
                                    .parseFileName(motherTask.DOWNLOAD_REQ_DATA.fileName, true),
                            motherTask.DOWNLOAD_REQ_DATA.videoQuality, true);
            // append is false, so any earlier content of the file is overwritten from the start.
            fos = new FileOutputStream(file, false);
            is = new BufferedInputStream(conn.getInputStream());
            out = new BufferedOutputStream(fos, 1024);
            // The stop check follows a successful read, so the chunk just read is discarded when
            // stopping.
            while ((read = is.read(buf, 0, 1024)) != -1) {
                if (!isDownloading()) {
                    break;
                }
                out.write(buf, 0, read);
                incTotalSize += read;
                try {
                    motherTask.DOWNLOAD_LISTENER.onUpdateProgress(motherTask.DOWNLOAD_REQ_DATA.downloadID, motherTask.DOWNLOAD_REQ_DATA.fileSize, incTotalSize);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException sets status 3 and result 1 without a message. When fewer bytes than
            // contentLength arrived, the check below supplies the network error text.
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
        } finally {
            // Flushing before closing writes the last buffered bytes to disk. Closing out also
            // closes fos, and fos is closed separately for the case where out was never created.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed flush or close sets closed to false, which makes the method return -1
                // while still downloading, even if every byte was read.
                closed = false;
            }
        }

        // A stop takes precedence and gives result 2. Otherwise a length of -1 can never equal
        // incTotalSize, which starts at 0 and only grows, so an unknown length always ends as a
        // network error.
        if (!isDownloading()) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 2;
            return -1;
        } else if (contentLength != incTotalSize || !closed) {
            motherTask.DOWNLOAD_REQ_DATA.downloadStatus = 3;
            motherTask.DOWNLOAD_REQ_DATA.downloadResult = 1;
            motherTask.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
            return -1;
        } else {
            /**
             * 마지막 컨텐츠 파일 다운로드 성공
             * */
            return 0;
        }
    }
}
