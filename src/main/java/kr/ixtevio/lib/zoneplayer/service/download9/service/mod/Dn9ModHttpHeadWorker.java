/*
 * Checks that a download can go ahead: it sends a GET request to the download URL with the site's
 * identification headers, connects, reads the response's content length, and checks that the
 * target file's parent directory has room for that many bytes. Each stage returns early through
 * error() on failure, and stop requests are checked before connecting and before the space check.
 * After fork() the length stays in contentLength for the caller to read. close() disconnects on a
 * separate thread.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.mod;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModHttpHeadWorker extends Download9Mod {

    /**
     * Kept as a field so close() can disconnect it from another thread, where it is then set back
     * to null.
     */
    HttpURLConnection connection = null;
    String downUrl;
    File downFile;
    /**
     * Stays 0 if fork() returns before the length lookup; Dn9ModRangedHttpToFileWorker reads it
     * after fork() as the full file size.
     */
    long contentLength = 0;


    public Dn9ModHttpHeadWorker(Download9Worker worker, String downUrl, File downFile) {
        super(worker);

        this.downUrl = downUrl;
        this.downFile = downFile;
    }

    @Override
    public Download9Result fork() {
        // The base result is checked first, so a failure there is returned unchanged before any
        // network work is done.
        Download9Result r = super.fork();
        if (isFail(r)) return r;

        if (downFile == null)
            return error(Download9Code.E_CREATE_FILE_OBJECT, "downFile is null.");

        String strUrl = downUrl;

        // Only spaces are escaped, so "a b.mp4" becomes "a%20b.mp4"; every other character is
        // passed through as it is.
        strUrl = strUrl.replaceAll(" ", "%20");

        // Any exception from parsing the URL or opening the connection is reported as a content
        // address error.
        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
        } catch(Exception e) {
            e.printStackTrace();
            return error(Download9Code.E_VIRTUAL_MEDIA_URL, "콘텐츠 주소 오류");
        }

        if (connection == null)
            return error(Download9Code.E_NETWORK_CONNECTION, "네트워크 연결 오류");

        try
        {
            // The connect timeout is fixed at 5 seconds, while the read timeout is set only for a
            // positive setting and otherwise keeps HttpURLConnection's default.
            connection.setConnectTimeout(5000);

            int millis = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();

            if (millis > 0)
                connection.setReadTimeout(millis);

            connection.setRequestMethod("GET");
            // Header values come from the shared request data rd, and User-Pw is always sent
            // empty.
            connection.setRequestProperty("Client-Id", rd.siteID);
            connection.setRequestProperty("User-Id", rd.userID);
            connection.setRequestProperty("User-Pw", "");
            connection.setRequestProperty("Filename", rd.fileName);
            connection.setRequestProperty("User-Key", rd.userKey);
            connection.setRequestProperty("Etcinfo", rd.etcInfo);
            connection.setRequestProperty("Device-Info", kr.ixtevio.lib.zoneplayer.util.Lib.getDeviceUUID(getContext()));
            String appInfo = "android";
            // Builds "android/<sdk>/<package>/<versionCode>/<model>" and falls back to plain
            // "android" if the package or resource lookup fails.
            try
            {
                appInfo = "android" + "/"
                        + android.os.Build.VERSION.SDK_INT + "/"
                        + getContext().getPackageName() + "/"
                        + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode + "/"
                        + kr.ixtevio.lib.zoneplayer.util.Lib.getModelName();
            }
            catch (Resources.NotFoundException | PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                appInfo = "android";
            }
            connection.setRequestProperty("Application", appInfo);
            connection.setRequestProperty("Auth-Version", "1");
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
            return error(Download9Code.E_NETWORK_SETTING, "네트워크 설정 오류");
        }

        //정지 상태 확인
        r = isStopped();
        if (isFail(r)) return r;

        try
        {
            connection.connect();
        }
        catch (SocketException e)
        {
            return error(Download9Code.E_NETWORK_TIMEOUT, "네트워크 소켓 오류");
        }
        catch (Exception e)
        {
            r = patchTimeoutError(e);
            if (isFail(r)) return r;

            //정지 상태 확인
            r = isStopped();
            if (isFail(r)) return r;
        }

        // A negative length is treated as an unknown size. A zero length returns ok() without
        // checking space.
        contentLength = getContentsLength(connection);

        //Content-Length가 0보다 작은 경우
        if (contentLength < 0)
            return error(Download9Code.E_NOT_FOUND_FILE_SIZE, "파일 크기 오류");

        //Content-Length가 0인 경우 조기 성공 처리
        if (contentLength == 0)
            return ok();

        //정지 상태 확인
        r = isStopped();
        if (isFail(r)) return r;

        //저장 공간이 부족하다면, 실패 처리
        if (enableSpace(downFile.getParentFile(), contentLength) == false)
            return error(Download9Code.FATAL_NOT_ENOUGH_SPACE, "저장 공간 부족");


        return ok();
    }

    @Override
    public void close() {
        // The disconnect runs through thread() so the caller is not blocked, and the field is
        // cleared afterwards.
        thread(()->{
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                connection = null;
            }
        });
    }

}
