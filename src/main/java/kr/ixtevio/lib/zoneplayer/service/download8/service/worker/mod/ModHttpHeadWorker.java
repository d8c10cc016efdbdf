/*
 * Sends a GET request with the service's identifying headers to learn the content length of
 * downUrl, without reading the body, and checks that the target folder has room for that many
 * bytes. download() checks downFile and then calls requestHeaders(). requestHeaders() stores the
 * length in the contentLength field so a caller can read it afterwards, as
 * ModRangedHttpToFileWorker does when resuming. Exits go through closeResource, which returns its
 * flag at once and disconnects later; setError marks item failed first. Interruption is checked
 * between steps through patchInterrupted.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class ModHttpHeadWorker extends ModWorker {
    String downUrl = null;
    File downFile = null;

    HttpURLConnection connection = null;

    private Object safeLock = new Object();
    long contentLength = 0;

    public ModHttpHeadWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item, String downUrl, File downFile) {
        super(service, serviceWorker, item);
        this.downUrl = downUrl;
        this.downFile = downFile;
    }

    public boolean download() {
        if (!super.download())
            return false;

        // Without a target file there is no parent folder to check space in, so the item fails
        // before any network work.
        if (downFile == null)
            return setError(DownloadReason.ERROR_DONT_CREATE_FILE_OBJECT, "downFile is null.");

        return requestHeaders();
    }


    /**
     * Returns true when the length is zero, or is positive and fits in the folder; false means
     * item was marked failed or a stop was requested.
     */
    public boolean requestHeaders() {
        if (!patchInterrupted())
            return false;

        // 네트워크 연결
        String replacedDownUrl = downUrl.replaceAll(" ", "%20");

        try {
            connection = (HttpURLConnection)(new URL(replacedDownUrl).openConnection());
        } catch (Exception e) {
            e.printStackTrace();
            return setError(DownloadReason.ERROR_VIRTUAL_MEDIA_URL, "콘텐츠 주소 오류");
        }

        if (connection == null) {
            return setError(DownloadReason.ERROR_NETWORK_CONNECTION, "네트워크 연결 오류");
        }

        try {
            connection.setConnectTimeout(5000);

            // A read timeout of zero or less from settings leaves the connection's default in
            // place.
            int readTimeout = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();
            if (readTimeout > 0)
                connection.setReadTimeout(readTimeout);

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Client-Id", rd.siteID);
            connection.setRequestProperty("User-Id", rd.userID);
            connection.setRequestProperty("User-Pw", "");
            connection.setRequestProperty("Filename", rd.fileName);
            connection.setRequestProperty("User-Key", rd.userKey);
            connection.setRequestProperty("Etcinfo", rd.etcInfo);
            connection.setRequestProperty("Device-Info", Lib.getDeviceUUID(service.getContext()));

            String application;

            try {
                // Builds "android/<SDK level>/<package>/<versionCode>/<model>"; if the package
                // lookup fails, only "android" is sent.
                application = "android" + "/" + Build.VERSION.SDK_INT + "/" + service.getContext().getPackageName() + "/" + service.getContext().getPackageManager().getPackageInfo(service.getContext().getPackageName(), 0).versionCode + "/" + Lib.getModelName();
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                application = "android";
            }
            connection.setRequestProperty("Application", application);
            connection.setRequestProperty("Auth-Version", "1");
        }
        catch (ProtocolException e) {
            e.printStackTrace();
            return setError(DownloadReason.ERROR_NETWORK_SETTING, "네트워크 설정 오류");
        }

        if (!patchInterrupted())
            return false;

        try {
            connection.connect();
        } catch (SocketException e) {
            return setSocketException(e);
        } catch (Exception e) {
            // A failed connect is not final by itself: when patchTimeoutError accepts the
            // exception and no stop is pending, the code goes on to read the length.
            if (!patchTimeoutError(e)) {
                return false;
            }

            if (!patchInterrupted())
                return false;
        }

        // The local value is copied into the field so a caller can read it after download()
        // returns.
        long contentLength = getContentsLength(connection);
        this.contentLength = contentLength;

        if (contentLength < 0)
            return setError(DownloadReason.ERROR_NOT_FOUND_FILE_SIZE, "파일 크기 오류");

        // A zero length counts as success and skips the free-space check.
        if (contentLength == 0)
            return closeResource(true);

        // 저장 폴더 용량 확인
        if (!patchInterrupted())
            return false;

        // Space is checked in the parent folder of downFile, for the full reported length.
        if (!enableSpace(downFile.getParentFile(), this.contentLength)) {
            return setError(DownloadReason.ERROR_NOT_ENOUGH_SPACE, "저장 공간 부족");
        }

        return closeResource(true);
    }

    /**
     * Turns a null message into "", records the failure on item and returns false through
     * closeResource.
     */
    private boolean setError(DownloadReason reason, String errorMsg) {
        if (errorMsg == null)
            errorMsg = "";

        item.setFailed(reason, errorMsg);
        return closeResource(false);
    }

    private boolean closeResource(boolean success) {
        // new Handler() binds to the calling thread's Looper, so the caller needs one; the
        // disconnect runs 200 ms later while the flag is returned at once, and safeLock serialises
        // these delayed closes.
        new Handler().postDelayed(() -> {
            synchronized (safeLock) {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    connection = null;
                }
            }
        }, 200);

        return success;
    }

    /**
     * Returns false, after scheduling a close, when serviceWorker.patchCalledInterrupted() returns
     * false, so a stop request ends the work at the next checked step.
     */
    public boolean patchInterrupted() {
        if (!serviceWorker.patchCalledInterrupted())
            return closeResource(false);

        return true;
    }

    /**
     * Does nothing here; releasing the connection is left to closeResource.
     */
    @Override
    public void close() {

    }
}
