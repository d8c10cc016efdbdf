/*
 * Downloads downUrl into downFile and resumes from the bytes already on disk. rangedHttpToFile
 * opens the file for read-write and seeks to its end. When bytes are already there, it first runs
 * ModHttpHeadWorker to learn the full size and then asks for the rest with a Range header; a 200
 * reply makes it start over from zero. The body is copied in buffer-sized chunks, with
 * interruption checks around each read and write and progress reported through
 * serviceWorker.onContentsProgress. Failures go through setError, which marks item failed, and
 * closeResource closes the connection and file 200 ms later under safeLock.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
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

public class ModRangedHttpToFileWorker extends ModWorker {

    /**
     * Bounds for the buffer size read from settings; see the clamp before the copy loop.
     */
    public static final int MIN_BUFFER_SIZE = 256;
    public static final int MAX_BUFFER_SIZE = 16384;
    String downUrl = null;
    File downFile = null;

    RandomAccessFile raDownFile = null;

    HttpURLConnection connection = null;
    BufferedInputStream bis = null;

    /**
     * Full size of the file counted from byte zero; the progress callback and the final size check
     * compare against it.
     */
    long totalLength = 0;

    private Object safeLock = new Object();

    public ModRangedHttpToFileWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item, String downUrl, File downFile) {
        super(service, serviceWorker, item);
        this.downUrl = downUrl;
        this.downFile = downFile;
    }

    public boolean download() {
        if (!super.download())
            return false;

        if (downFile == null)
            return setError(DownloadReason.ERROR_DONT_CREATE_FILE_OBJECT, "downFile is null.");

        return rangedHttpToFile();
    }


    public boolean rangedHttpToFile() {
        if (!patchInterrupted())
            return false;

        // Repeats the check in download() because this method is public and can be called
        // directly.
        if (downFile == null)
            return setError(DownloadReason.ERROR_DONT_CREATE_FILE_OBJECT, "파일 생성 실패 (1)");

        long readBytes;
        try {
            // Mode "rw" creates the file if it is absent, and seeking to its length makes later
            // writes append; a 4000-byte partial file gives readBytes 4000, and writing starts at
            // offset 4000.
            raDownFile = new RandomAccessFile(downFile, "rw");
            readBytes = raDownFile.length();
            raDownFile.seek(readBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return setError(DownloadReason.ERROR_DONT_CREATE_FILE, "파일 생성 실패 (2)");
        }

        if (readBytes > 0) {
            // The header worker sends no Range, so its contentLength is the full size; if it
            // fails, its false is returned as is.
            ModHttpHeadWorker modHttpHeadWorker = new ModHttpHeadWorker(service, serviceWorker, item, downUrl, downFile);
            if (!modHttpHeadWorker.download())
                return false;

            totalLength = modHttpHeadWorker.contentLength;

            // Every byte is already on disk, so the download finishes without a second request.
            if (readBytes == totalLength) {
                return closeResource(true);
            }
        }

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
                application = "android" + "/" + Build.VERSION.SDK_INT + "/" + service.getContext().getPackageName() + "/" + service.getContext().getPackageManager().getPackageInfo(service.getContext().getPackageName(), 0).versionCode + "/" + Lib.getModelName();
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                application = "android";
            }
            connection.setRequestProperty("Application", application);
            connection.setRequestProperty("Auth-Version", "1");
            // Asks for the bytes after those on disk, such as "bytes=4000-"; an empty file gives
            // "bytes=0-".
            connection.setRequestProperty("Range", "bytes=" + String.valueOf(readBytes) + "-");
        }
        catch (ProtocolException e) {
            e.printStackTrace();
            return setError(DownloadReason.ERROR_NETWORK_SETTING, "네트워크 설정 오류");
        }

        if (!patchInterrupted())
            return false;

        try {
            connection.connect();
        } catch (Exception e) {
            if (!patchTimeoutError(e)) {
                return false;
            }

            if (!patchInterrupted())
                return false;
        }

        long contentLength = getContentsLength(connection);
        // Stays -1 if the status cannot be read, and the file is then kept as a partial reply.
        int responseCode = -1;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // A plain 200 reply carries the whole file, so the existing bytes are dropped.
            if (readBytes > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                raDownFile.setLength(0);
                raDownFile.seek(0);
                readBytes = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return setError(DownloadReason.ERROR, "파일 저장 실패");
        }
        // For a new or restarted download the reply's length is the full size; when resuming,
        // contentLength covers only the rest and totalLength keeps the header value. With a total
        // of 10000 and 4000 on disk, contentLength is 6000 and totalLength is 10000.
        if (readBytes == 0)
            totalLength = contentLength;
        rd.fileSize = totalLength;
        rd.totalSize = totalLength;

        if (contentLength < 0)
            return setError(DownloadReason.ERROR_NOT_FOUND_FILE_SIZE, "파일 크기 오류");

        // A zero-length reply ends with success before the space check or any copying.
        if (contentLength == 0)
            return closeResource(true);

        // 저장 폴더 용량 확인
        if (!patchInterrupted())
            return false;

        // Space is checked only for the bytes still to come, 6000 in the example above.
        if (!enableSpace(downFile.getParentFile(), contentLength)) {
            return setError(DownloadReason.ERROR_NOT_ENOUGH_SPACE, "저장 공간 부족");
        }

        // Clamped to 256..16384, so a setting of 100 becomes 256 and 65536 becomes 16384.
        int bufferSize = DownloadService8Settings.instance().getBufferedBytes();
        if (bufferSize < MIN_BUFFER_SIZE)
            bufferSize = MIN_BUFFER_SIZE;
        else if (bufferSize > MAX_BUFFER_SIZE)
            bufferSize = MAX_BUFFER_SIZE;

        boolean isDebugMode = DownloadService8Settings.instance().isDebugMode();
        // Debug pause after each chunk, capped at 10 seconds; a value below 0 turns it off.
        int debugSleepMilliSeconds = DownloadService8Settings.instance().getDebugSleepMilliSecondsForNextReadBytes();
        if (debugSleepMilliSeconds > 10000)
            debugSleepMilliSeconds = 10000;

        byte[] buffer = new byte[bufferSize];
        int length;
        try {
            bis = new BufferedInputStream(connection.getInputStream());
            while (true) {
                // 서비스가 종료된 경우 예외 처리
                if (!patchInterrupted())
                    return false;

                length = bis.read(buffer, 0, bufferSize);
                // End of stream; a zero-length read is treated the same way.
                if (length == -1 || length == 0)
                    break;

                if (!patchInterrupted())
                    return false;

                raDownFile.write(buffer, 0, length);

                if (!patchInterrupted())
                    return false;

                // readBytes counts from byte zero, including bytes kept from before, so it can be
                // compared with totalLength.
                readBytes += length;

                // A false from the progress callback stops the copy and returns false at once,
                // without setError or closeResource.
                if (!serviceWorker.onContentsProgress(readBytes, totalLength))
                    return false;

                if (isDebugMode) {
                    if (debugSleepMilliSeconds > -1) {
                        try {
                            Thread.sleep(debugSleepMilliSeconds);
                        } catch (Exception e) {
                        }

                        if (!patchInterrupted())
                            return false;
                    }
                }
            }
        } catch (SocketException e) {
            return setSocketException(e);
        } catch (Exception e) {
            e.printStackTrace();

            if (!patchTimeoutError(e)) {
                return false;
            }

            if (!patchInterrupted())
                return false;

            // An exception whose message contains ENOSPC is reported as lack of space; any other
            // exception becomes a general save error.
            if (e.getMessage() != null && e.getMessage().contains("ENOSPC"))
                return setError(DownloadReason.ERROR_NOT_ENOUGH_SPACE, "저장 공간 부족");
            else
                return setError(DownloadReason.ERROR, "파일 저장 실패");
        }

        // A stream that ended early or ran long fails here, for example 9990 of 10000 bytes.
        if (totalLength != readBytes)
            return setError(DownloadReason.ERROR_DIFF_FILE_SIZE, "파일 저장 오류");

        return closeResource(true);
    }

    private boolean setError(DownloadReason reason, String errorMsg) {
        if (errorMsg == null)
            errorMsg = "";

        item.setFailed(reason, errorMsg);
        return closeResource(false);
    }

    private boolean closeResource(boolean success) {
        // Closes both the connection and the file 200 ms later on the calling thread's Looper,
        // while the flag is returned at once.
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

                if (raDownFile != null) {
                    try {
                        raDownFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    raDownFile = null;
                }
            }
        }, 200);

        return success;
    }

    public boolean patchInterrupted() {
        if (!serviceWorker.patchCalledInterrupted())
            return closeResource(false);

        return true;
    }

    @Override
    public void close() {
        closeResource(false);
    }
}
