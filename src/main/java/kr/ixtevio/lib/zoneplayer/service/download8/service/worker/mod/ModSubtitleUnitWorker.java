/*
 * Downloads one subtitle from subtitlesData.subtitlesURL into the course's subtitle folder and
 * stores the local path in subtitlesData.subtitlesPath. On a network, path or write failure,
 * closeConnection(index) removes entry index from rd.arrayListSubtitles and returns false. On
 * success, closeConnection(-1) removes nothing and returns true. A stop request returns false and
 * keeps the entry. Resources are released 200 ms later by CloseResource, which is posted on a
 * Handler and guarded by safeLock.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import android.net.Uri;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public class ModSubtitleUnitWorker extends ModWorker {

    HttpURLConnection connection = null;
    FileOutputStream fos = null;

    private final Object safeLock = new Object();

    /**
     * Position of this subtitle in rd.arrayListSubtitles, and the entry removed on failure.
     */
    int index;
    SubtitlesData subtitlesData;

    public ModSubtitleUnitWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item, int index, SubtitlesData subtitlesData) {
        super(service, serviceWorker, item);
        this.index = index;
        this.subtitlesData = subtitlesData;
    }

    public boolean download() {
        if (!super.download())
            return false;

        return downloadSubtitle();
    }

    private boolean downloadSubtitle() {
        connection = null;
        fos = null;

        try {
            // Unlike the file workers, this URL gets no space escaping and no identifying headers.
            connection = (HttpURLConnection) (new URL(subtitlesData.subtitlesURL)).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return closeConnection(index);
        }

        if (connection == null)
            return closeConnection(index);

        try {
            connection.setConnectTimeout(5000);

            int readTimeout = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();
            if (readTimeout > 0)
                connection.setReadTimeout(readTimeout);

            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return closeConnection(index);
        }

        if (!checkInterrupted())
            return false;

        // Reading the length makes the connection send the request; a reply without a known length
        // (-1) counts as a failure and drops the subtitle.
        if (connection.getContentLength() < 0)
            return closeConnection(index);

        if (!checkInterrupted())
            return false;
        // The folder is keyed by rd.siteID, rd.userID and rd.courseID.
        File subDirectory = ContentFileManager.getInstance(service.getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);
        byte[] buffer = new byte[4096];
        int bufferLength = 4096;
        int length;

        try {
            // The file is named after the URL's last path segment; a name that resolves outside
            // subDirectory is refused and the subtitle is dropped.
            File subFile = new File(subDirectory, Uri.parse(subtitlesData.subtitlesURL).getLastPathSegment());
            if (!isInsideDirectory(subDirectory, subFile))
                return closeConnection(index);
            // The path is recorded before writing; if the write then fails, the whole entry is
            // removed anyway.
            subtitlesData.subtitlesPath = subFile.getPath();

            // With append set to false, an earlier file with the same name is overwritten.
            fos = new FileOutputStream(subFile, false);

            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            BufferedOutputStream bos = new BufferedOutputStream(fos, bufferLength);
            while (true) {
                // 서비스가 정지된 경우 예외 처리
                if (!checkInterrupted())
                    return false;

                length = bis.read(buffer, 0, bufferLength);
                if (length == -1 || length == 0)
                    break;

                if (!checkInterrupted())
                    return false;

                bos.write(buffer, 0, length);
            }
            // 남은 버퍼 내용을 파일에 기록
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();

            // An exception that comes with a stop request keeps the entry; any other exception
            // drops it.
            if (!checkInterrupted())
                return false;

            return closeConnection(index);
        }

        return closeConnection(-1);
    }

    /**
     * Adding a separator to the base keeps a sibling such as "subs2" from matching "subs". A null
     * directory falls back to the current working directory. An IOException from canonicalisation
     * reaches the caller's catch and counts as a failure.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = (directory == null ? new File("") : directory).getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private boolean closeConnection(int removeIndex) {
        if (removeIndex >= 0)
            rd.arrayListSubtitles.remove(removeIndex);

        (new Handler()).postDelayed(new CloseResource(), 200);

        // True only for the success call with -1.
        return removeIndex < 0;
    }

    /**
     * Unlike a failure, a stop request here removes no entry.
     */
    public boolean checkInterrupted() {
        if (!serviceWorker.patchCalledInterrupted()) {
            closeConnection(-1);
            return false;
        }

        return true;
    }

    /**
     * Exceptions from disconnect and close are ignored, so both fields end up null.
     */
    private class CloseResource implements Runnable {
        @Override
        public void run() {
            synchronized (safeLock) {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                    }
                    connection = null;
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                    fos = null;
                }
            }
        }
    }

    @Override
    public void close() {
        closeConnection(-1);
    }
}
