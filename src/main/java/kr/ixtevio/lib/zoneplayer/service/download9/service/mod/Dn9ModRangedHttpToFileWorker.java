/*
 * Downloads a URL into a file and resumes a partial download. It opens the file for reading and
 * writing and appends at its current length. If a partial file exists, it first runs
 * Dn9ModHttpHeadWorker to learn the full size and returns ok() at once when the file is already
 * complete. It then sends the same headers plus a Range starting at the current length. If the
 * server answers 200 instead, it empties the file and starts over. The body is streamed in chunks,
 * with stop checks around each read and write and progress reported through
 * worker.onContentsProgress. At the end the byte count is compared with the full size. close()
 * disconnects and closes the file on a separate thread.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.mod;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModRangedHttpToFileWorker extends Download9Mod {

    HttpURLConnection connection = null;
    /**
     * Opened in fork() and not closed on any of fork()'s return paths; only close() releases it.
     */
    RandomAccessFile raDownFile = null;
    String downUrl;
    File downFile;
    BufferedInputStream bis = null;
    /**
     * Full file size: the length from the helper worker when resuming, otherwise this response's
     * Content-Length. It is used for progress reports and the final size check.
     */
    long totalLength = 0;

    /**
     * These bounds clamp the configured buffer size into the range 256 to 16384 bytes.
     */
    public static final int MAX_BUFFER_SIZE = 16*1024;
    public static final int MIN_BUFFER_SIZE = 256;

    public Dn9ModRangedHttpToFileWorker(Download9Worker parent, String downUrl, File downFile) {
        super(parent);
        this.downUrl = downUrl;
        this.downFile = downFile;
    }

    @Override
    public Download9Result fork() {
        Download9Result r = super.fork();
        if (isFail(r)) return r;

        if (downFile == null)
            return error(Download9Code.E_CREATE_FILE_OBJECT, "downFile is null.");

        if (downFile == null)
            return error(Download9Code.E_CREATE_FILE_OBJECT, "파일 생성 실패 (1)");

        //이미 받은 길이만큼 이어서 기록
        long contentSize = 0;
        try {
            // Mode "rw" creates the file if it is missing, and seeking to its length makes writes
            // append. For example, a 1000-byte partial file gives contentSize 1000, and the next
            // write lands at offset 1000.
            raDownFile = new RandomAccessFile(downFile, "rw");
            contentSize = raDownFile.length();

            raDownFile.seek(contentSize);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return error(Download9Code.E_CREATE_FILE_OBJECT, "파일 생성 실패 (2)");
        }

        //이어받기인 경우 전체 크기를 먼저 조회
        if (contentSize > 0) {
            // The helper sends its own request under the same parent worker, and only its
            // contentLength is used here. When the file already matches that size, no download
            // request is made.
            Dn9ModHttpHeadWorker caller = new Dn9ModHttpHeadWorker(worker, downUrl, downFile);
            r = caller.fork();
            if (isFail(r)) return r;

            totalLength = caller.contentLength;

            if (contentSize == totalLength)
                return ok();
        }

        //정지 상태 확인
        r = isStopped();
        if (isFail(r)) return r;

        String strUrl = downUrl;

        strUrl = strUrl.replaceAll(" ", "%20");

        try {
            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
        } catch(Exception e) {
            e.printStackTrace();
            return error(Download9Code.E_VIRTUAL_MEDIA_URL, "콘텐츠 주소 오류");
        }

        if (connection == null)
            return error(Download9Code.E_NETWORK_CONNECTION,"네트워크 연결 오류");

        try
        {
            connection.setConnectTimeout(5000);

            int millis = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();

            if (millis > 0)
                connection.setReadTimeout(millis);

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Client-Id", rd.siteID);
            connection.setRequestProperty("User-Id", rd.userID);
            connection.setRequestProperty("User-Pw", "");
            connection.setRequestProperty("Filename", rd.fileName);
            connection.setRequestProperty("User-Key", rd.userKey);
            connection.setRequestProperty("Etcinfo", rd.etcInfo);
            connection.setRequestProperty("Device-Info", kr.ixtevio.lib.zoneplayer.util.Lib.getDeviceUUID(getContext()));
            String appInfo = "android";
            try
            {
                appInfo = "android" + "/"
                        + Build.VERSION.SDK_INT + "/"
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

            // "bytes=N-" asks for everything from offset N onward, so a fresh download sends
            // "bytes=0-".
            connection.setRequestProperty("Range", "bytes=" + String.valueOf(contentSize) + "-");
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
            // Unlike the helper, every connect exception, including SocketException, goes through
            // patchTimeoutError here.
            connection.connect();
        }
        catch (Exception e)
        {
            r = patchTimeoutError(e);
            if (isFail(r)) return r;

            //정지 상태 확인
            r = isStopped();
            if (isFail(r)) return r;
        }

        int responseCode = -1;
        try {
            // If this throws, responseCode stays -1, the restart branch below is skipped, and
            // reading goes on.
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A server that ignores the Range header sends the whole file, so start over from the beginning.
        if (contentSize > 0 && responseCode == HttpURLConnection.HTTP_OK) {
            try {
                raDownFile.setLength(0);
                raDownFile.seek(0);
            } catch (IOException e) {
                e.printStackTrace();
                return error(Download9Code.FATAL_NO_SAVE_FILE, "파일 저장 실패");
            }
            // Resetting contentSize to 0 makes the code below take totalLength from this full
            // response.
            contentSize = 0;
        }

        // On a ranged 206 reply, Content-Length counts only the remaining bytes, so totalLength
        // keeps the helper's value. For example, with a total of 5000 and 1000 already on disk,
        // contentsLength is 4000 and totalLength stays 5000; the space check uses the 4000.
        long contentsLength = getContentsLength(connection);
        if (contentSize == 0)
            totalLength = contentsLength;

        // Both fields are set before the length checks, so they hold the size even when an error
        // is returned below.
        rd.fileSize = totalLength;
        rd.totalSize = totalLength;

        //Content-Length가 0보다 작은 경우
        if (contentsLength < 0)
            return error(Download9Code.E_NOT_FOUND_FILE_SIZE, "파일 크기 오류");

        //Content-Length가 0인 경우 조기 성공 처리
        if (contentsLength == 0)
            return ok();

        //정지 상태 확인
        r = isStopped();
        if (isFail(r)) return r;

        //저장 공간이 부족하다면, 실패 처리
        if (enableSpace(downFile.getParentFile(), contentsLength) == false)
            return error(Download9Code.FATAL_NOT_ENOUGH_SPACE, "저장 공간 부족");

        int bufferSize = DownloadService8Settings.instance().getBufferedBytes();
        // A setting of 100 becomes 256, and 65536 becomes 16384.
        if (bufferSize < MIN_BUFFER_SIZE) bufferSize = MIN_BUFFER_SIZE;
        if (bufferSize > MAX_BUFFER_SIZE) bufferSize = MAX_BUFFER_SIZE;

        final boolean isDebugMode = DownloadService8Settings.instance().isDebugMode();
        final int debugSleepMilliSecondsForNextReadBytes = DownloadService8Settings.instance().getDebugSleepMilliSecondsForNextReadBytes();
        int sleepMilliSeconds = debugSleepMilliSecondsForNextReadBytes;
        // The debug pause is capped at 10 seconds. A negative value skips the pause, but 0 still
        // sleeps for 0 ms and checks for a stop.
        if (sleepMilliSeconds > 10000) sleepMilliSeconds = 10000;

        byte[] buffer = new byte[bufferSize];
        int buf_len;

        try
        {
            bis = new BufferedInputStream(connection.getInputStream());

            while(true)
            {
                //정지 상태 확인
                r = isStopped();
                if (isFail(r)) return r;

                //Read bytes
                buf_len = bis.read(buffer, 0, bufferSize);


                // A 0-byte read is treated as the end of the stream, just like -1.
                if (buf_len == -1 || buf_len == 0)
                    break;

                //정지 상태 확인
                r = isStopped();
                // A stop after the write leaves those bytes in the file, so the next run resumes
                // from them.
                if (isFail(r)) return r;

                raDownFile.write(buffer, 0, buf_len);

                //정지 상태 확인
                r = isStopped();
                if (isFail(r)) return r;

                // This counts every byte in the file, the resumed offset plus the new bytes, which
                // matches the totalLength scale used for progress.
                contentSize += buf_len;

                //진행 상황 전달
                r = worker.onContentsProgress(contentSize, totalLength);
                // A failing progress callback aborts the download with that result.
                if (isFail(r)) return r;

                //디버깅 모드 시 다음 읽기 전에 대기
                if (isDebugMode == true && sleepMilliSeconds > -1)
                {
                    try
                    {
                        Thread.sleep(sleepMilliSeconds);
                    }
                    catch (Exception e) {}

                    //정지 상태 확인
                    r = isStopped();
                    if (isFail(r)) return r;
                }
            }
        }
        catch (SocketException e)
        {
            // A socket error while streaming is reported as a timeout. Other exceptions go through
            // patchTimeoutError and a stop check, then a message containing ENOSPC is reported as
            // lack of space, and anything else as a save failure.
            return error(Download9Code.E_NETWORK_TIMEOUT, "타임아웃");
        }
        catch (Exception e)
        {
            e.printStackTrace();

            r = patchTimeoutError(e);
            if (isFail(r)) return r;

            //정지 상태 확인
            r = isStopped();
            if (isFail(r)) return r;

            if (e.getMessage() != null && e.getMessage().contains("ENOSPC"))
            {
                return error(Download9Code.FATAL_NOT_ENOUGH_SPACE, "저장 공간 부족");
            }

            return error(Download9Code.FATAL_NO_SAVE_FILE, "파일 저장 실패");
        }

        //사이즈 오류 시에
        if (totalLength != contentSize)
            return error(Download9Code.E_DIFF_FILE_SIZE, "파일 저장 오류");

        return ok();
    }

    @Override
    public void close() {
        // The connection is disconnected before the file is closed, both on the thread() task, and
        // each field is set to null afterwards.
        thread(()->{
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                connection = null;
            }

            if (raDownFile != null) {
                try {
                    raDownFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                raDownFile = null;
            }
        });
    }

}
