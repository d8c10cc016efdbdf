package kr.ixtevio.lib.zoneplayer.gui.download.v4;

import android.app.Service;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.interfaces.ActiveDownload;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.OkHttpResponse;

/**
 * Service base of the v4 download service: the binder the download screen talks to, the
 * registered completion callbacks, the active download, the download state, error recording on
 * the request, and the steps shared by every download path (content length, subtitles, course
 * image, the "download complete" callback).
 */
public abstract class DownloadService4Com extends Service
{
    /** 연결 제한 시간 */
    protected static final int TIME_OUT_MILLI_SECONDS = 5 * 1000;

    /** mHandler 메시지: 다운로드 완료 콜백 주소로 GET 을 보낸다 */
    private static final int MSG_DOWNLOAD_CALLBACK = 4;

    /** 지금 받고 있는(또는 받을) 항목. 서비스 밖에서도 DownloadService4.getActiveDownload() 로 읽는다. */
    protected static ActiveDownload mActiveDownload;

    /** 다운로드 상태: 1 진행, 2 일시정지, 3 정지, 4 종료 */
    protected volatile int mDownloadType;

    /**
     * RemoteCallbackList drops a callback when its client process dies, so a closed download
     * screen is not kept.
     */
    protected final RemoteCallbackList<IDownloadServiceCallback> mCallbacks = new RemoteCallbackList<IDownloadServiceCallback>();

    protected final IBinder mBinder = new IDownloadService.Stub()
    {
        @Override
        public boolean registerCallback(IDownloadServiceCallback callback)
        {
            // Returns false once the list is killed or the caller's process is gone. Registering
            // the same callback again keeps one entry.
            return mCallbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IDownloadServiceCallback callback)
        {
            mCallbacks.unregister(callback);
        }

        @Override
        public void setActiveDownload(ActiveDownload activeDownload)
        {
            // The field is static, so the active download is shared by every instance and outlives
            // this service.
            mActiveDownload = activeDownload;
        }

        @Override
        public void resumeDownload()
        {
            resumeDownloadTask();
        }

        @Override
        public void stopDownload()
        {
            stopDownloadTask();
        }

        @Override
        public void cancelDownload(int downloadId)
        {
            // Only the item being downloaded can be cancelled here; its partial file is kept.
            if (mActiveDownload != null && mActiveDownload.DOWNLOAD_REQ_DATA.downloadID == downloadId)
                pauseDownloadTask();
        }
    };

    /** 다운로드 완료 콜백(what=4): 받은 주소와 사이트, 사용자, ext-info 로 GET 을 보낸다. */
    protected final Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_DOWNLOAD_CALLBACK)
            {
                // The handler runs on the main looper, and sendDownloadCallback moves the network
                // call to its own thread.
                Bundle bundle = msg.getData();
                sendDownloadCallback(bundle.getString("key-callback-url"),
                        bundle.getString("key-callback-site-id"),
                        bundle.getString("key-callback-user-id"),
                        bundle.getString("key-callback-ext-info"));
            }
        }
    };

    protected abstract void pauseDownloadTask();

    protected abstract void stopDownloadTask();

    protected abstract void resumeDownloadTask();

    /** 다운로드가 진행 중이면 true. 다운로드 루프는 블록마다 이것을 확인한다. */
    protected boolean isDownloading()
    {
        // mDownloadType is volatile, so a pause or stop set from a binder thread is seen at the
        // next check. Only 1 counts as downloading.
        return mDownloadType == 1;
    }

    /**
     * Length of the body the connection answers with (it connects if not yet connected): -1 when
     * it fails (no connection, HTTP error, no or bad content-length header), 0 when a ranged
     * request starts at or past the end of the file (416), so nothing is left to fetch.
     */
    protected long getContentsLength(HttpURLConnection conn)
    {
        long contentsLength = -1;
        // A null connection returns -1 without any request.
        if (conn == null)
            return contentsLength;

        int responseCode;
        try
        {
            // getResponseCode sends the request if it has not been sent, so the connection can no
            // longer be configured after this.
            responseCode = conn.getResponseCode();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return contentsLength;
        }

        if (responseCode == 416)
            return 0;
        // Comes after the 416 check, since 416 would otherwise count as a failure.
        if (responseCode >= 400)
            return contentsLength;

        // A chunked answer has no content-length, so even a successful one reports -1.
        String webStrLength = conn.getHeaderField("content-length");
        if (StringUtil.isNotBlank(webStrLength))
        {
            try
            {
                contentsLength = Long.parseLong(webStrLength);
            }
            catch (NumberFormatException e)
            {
                contentsLength = -1;
            }
        }

        return contentsLength;
    }

    /**
     * 자막 파일을 과정 폴더에 받는다. Each subtitle is saved under the last path segment of its URL
     * and its subtitlesPath is set; one that fails is dropped from the list. A stop ends the step
     * and keeps the remaining entries as they are.
     */
    protected void getSubtitlesData(ActiveDownload targetActiveDownload)
    {
        if (targetActiveDownload.DOWNLOAD_REQ_DATA.arrayListSubtitles == null)
            return;

        // From the end, so removing entry i leaves the lower indexes in place.
        for (int i = targetActiveDownload.DOWNLOAD_REQ_DATA.arrayListSubtitles.size() - 1; i >= 0; i--)
        {
            if (!isDownloading())
                return;

            SubtitlesData subtitlesData = targetActiveDownload.DOWNLOAD_REQ_DATA.arrayListSubtitles.get(i);
            // Entries without a URL stay in the list untouched. Only a failed fetch removes one.
            if (subtitlesData == null || StringUtil.isBlank(subtitlesData.subtitlesURL))
                continue;

            // false means an empty subtitle body is still saved as a file.
            String path = downloadToCourseDirectory(targetActiveDownload, subtitlesData.subtitlesURL, false);
            if (path != null)
                subtitlesData.subtitlesPath = path;
            else
                targetActiveDownload.DOWNLOAD_REQ_DATA.arrayListSubtitles.remove(i);
        }
    }

    /**
     * 과정 이미지를 과정 폴더에 받고 courseImagePath 를 정한다. Nothing is set when there is no
     * image URL or the image cannot be fetched.
     */
    protected void getCourseImageBitmap(ActiveDownload targetActiveDownload)
    {
        if (StringUtil.isBlank(targetActiveDownload.DOWNLOAD_REQ_DATA.courseImageURL))
            return;

        // true means an empty image body counts as a failure and leaves courseImagePath unset.
        String path = downloadToCourseDirectory(targetActiveDownload, targetActiveDownload.DOWNLOAD_REQ_DATA.courseImageURL, true);
        if (path != null)
            targetActiveDownload.DOWNLOAD_REQ_DATA.courseImagePath = path;
    }

    /**
     * Saves fileURL into the course directory of the request under the last segment of its path
     * and returns the file's path, or null on failure (a partial file is deleted). An empty body
     * counts as failure when emptyIsFailure is set (images); a body without a length always fails.
     */
    private String downloadToCourseDirectory(ActiveDownload targetActiveDownload, String fileURL, boolean emptyIsFailure)
    {
        HttpURLConnection urlConnection = null;
        File localFile = null;
        BufferedOutputStream outPutStream = null;
        BufferedInputStream inputStream = null;
        boolean success = false;

        try
        {
            urlConnection = (HttpURLConnection) new URL(fileURL).openConnection();
            urlConnection.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            urlConnection.setReadTimeout(TIME_OUT_MILLI_SECONDS);
            urlConnection.setRequestMethod("GET");

            // This sends the request, so the timeouts and method must be set above it.
            long contentsLength = getContentsLength(urlConnection);
            if (contentsLength < 0 || (emptyIsFailure && contentsLength == 0))
                return null;

            File fileDirectory = ContentFileManager.getInstance(this).makeSubDirectory(targetActiveDownload.DOWNLOAD_REQ_DATA.siteID, targetActiveDownload.DOWNLOAD_REQ_DATA.userID, targetActiveDownload.DOWNLOAD_REQ_DATA.courseID);
            // The query is not part of the segment: ".../sub.srt?v=2" gives "sub.srt".
            String fileName = Uri.parse(fileURL).getLastPathSegment();
            if (fileDirectory == null || StringUtil.isBlank(fileName))
                return null;

            // The check below appends File.separator so a sibling such as "course2" does not pass
            // as inside "course".
            localFile = new File(fileDirectory, fileName);
            // A name that would resolve outside the course directory is refused.
            if (!localFile.getCanonicalPath().startsWith(fileDirectory.getCanonicalPath() + File.separator))
            {
                localFile = null;
                return null;
            }

            byte[] byteArray = new byte[4096];
            int read;
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // false truncates a file of the same name left from an earlier attempt.
            outPutStream = new BufferedOutputStream(new FileOutputStream(localFile, false), 4096);
            while ((read = inputStream.read(byteArray, 0, byteArray.length)) != -1)
            {
                outPutStream.write(byteArray, 0, read);
            }
            outPutStream.flush();
            // Set only after the whole body is flushed. An exception before this leaves the file
            // to be deleted below.
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (outPutStream != null)
                    outPutStream.close();
                if (inputStream != null)
                    inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // Reached only when the try block ran to its end or threw. Its early returns skip the
        // delete.
        if (!success)
        {
            if (localFile != null)
                localFile.delete();
            return null;
        }

        return localFile.getPath();
    }

    /** 상태와 결과를 기록한다. */
    protected void patchDownloadError(ActiveDownload targetActiveDownload, int downloadStatus, int downloadResult)
    {
        targetActiveDownload.DOWNLOAD_REQ_DATA.downloadStatus = downloadStatus;
        targetActiveDownload.DOWNLOAD_REQ_DATA.downloadResult = downloadResult;
    }

    /** 상태와 결과, 메시지를 기록한다. */
    protected void patchDownloadError(ActiveDownload targetActiveDownload, int downloadStatus, int downloadResult, String downloadMsg)
    {
        patchDownloadError(targetActiveDownload, downloadStatus, downloadResult);
        targetActiveDownload.DOWNLOAD_REQ_DATA.downloadMsg = downloadMsg;
    }

    /** 상태와 결과를 기록하고 실패(-1)를 돌려준다. */
    protected int patchRetFailDownloadError(ActiveDownload targetActiveDownload, int downloadStatus, int downloadResult)
    {
        patchDownloadError(targetActiveDownload, downloadStatus, downloadResult);
        return -1;
    }

    /** 상태와 결과, 메시지를 기록하고 실패(-1)를 돌려준다. */
    protected int patchRetFailDownloadError(ActiveDownload targetActiveDownload, int downloadStatus, int downloadResult, String downloadMsg)
    {
        patchDownloadError(targetActiveDownload, downloadStatus, downloadResult, downloadMsg);
        return -1;
    }

    /** 예외를 로그에 남기고 상태와 결과를 기록한 뒤 실패(-1)를 돌려준다. */
    protected int patchDownloadException(ActiveDownload targetActiveDownload, int downloadStatus, int downloadResult, Exception e)
    {
        e.printStackTrace();
        return patchRetFailDownloadError(targetActiveDownload, downloadStatus, downloadResult);
    }

    /** 예외를 로그에 남기고 상태와 결과, 메시지를 기록한 뒤 실패(-1)를 돌려준다. */
    protected int patchDownloadException(ActiveDownload targetActiveDownload, int downloadStatus, int downloadResult, String downloadMsg, Exception e)
    {
        e.printStackTrace();
        return patchRetFailDownloadError(targetActiveDownload, downloadStatus, downloadResult, downloadMsg);
    }

    /**
     * 다운로드 완료를 알린다: GET to downURL with site-id, user-id, ext-info (URL-encoded, "" when
     * blank), device-id, device-model, device-os, os-version and app-version, on its own thread.
     * The answer is only logged.
     */
    private void sendDownloadCallback(final String downURL, final String siteID, final String userID, final String extInfo)
    {
        // A blank address sends nothing and starts no thread.
        if (StringUtil.isBlank(downURL))
            return;

        // Runs on a thread of its own because network calls are not allowed on the main thread,
        // where mHandler runs.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String, String> params = new HashMap<String, String>();
                // Only ext-info is URL-encoded here, and site-id and user-id are passed as given.
                params.put("site-id", siteID);
                params.put("user-id", userID);
                try
                {
                    // UTF-8 is always supported by Java, so the catch below never leaves ext-info
                    // out.
                    params.put("ext-info", URLEncoder.encode(StringUtil.isNotBlank(extInfo) ? extInfo : "", "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                params.put("device-id", Lib.getDeviceUUID(getApplicationContext()));
                params.put("device-model", Lib.getModelName());
                params.put("device-os", "Android");
                params.put("os-version", Lib.getOsName());
                params.put("app-version", Lib.getAppVersionName(getApplicationContext()));

                OkHttpResponse response = null;
                try
                {
                    response = HttpUtil.with().get2(downURL, null, params, null);
                }
                catch (NoSuchAlgorithmException e)
                {
                    e.printStackTrace();
                }
                catch (KeyManagementException e)
                {
                    e.printStackTrace();
                }

                // Either way the answer is only logged. No retry is made and no callback is told.
                if (response != null && response.getHttpResponseBody() != null
                        && StringUtil.isNotBlank(new String(response.getHttpResponseBody())))
                    Lib.log("download ok");
                else
                    Lib.log("download");
            }
        }).start();
    }
}
