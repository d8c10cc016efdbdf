/*
 * Downloads the image named by the item's courseImageURL into the course subdirectory and records
 * the local path in rd.courseImagePath. A blank URL counts as success with nothing downloaded. The
 * connection and output stream are kept in fields so that closeConnection can release them 200 ms
 * later through a Handler. download() calls closeConnection on its error and success exits, and
 * close() calls it from outside. safeLock keeps those delayed releases from overlapping.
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

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;

public class ModCurseImageWorker extends ModWorker {
    URL url;
    HttpURLConnection connection = null;
    FileOutputStream fos = null;

    private final Object safeLock = new Object();

    public ModCurseImageWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
    {
        super(service, serviceWorker, item);
    }

    @Override
    public boolean download() {
        if (!super.download())
            return false;

        if (StringUtil.isBlank(rd.courseImageURL))
            return true;

        connection = null;
        fos = null;
        try {
            connection = (HttpURLConnection)new URL(rd.courseImageURL).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            return closeConnection(false);
        }

        if (connection == null)
            return closeConnection(false);

        try {
            // The connect timeout is fixed at 5 seconds. The read timeout comes from settings and
            // is applied only when it is positive; otherwise the connection's default stays.
            connection.setConnectTimeout(5000);

            int readTimeout = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();
            if (readTimeout > 0)
                connection.setReadTimeout(readTimeout);

            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return closeConnection(false);
        }

        // Reading the content length performs the request. An unknown length (-1) or an empty body
        // both fail the download.
        if (connection.getContentLength() <= 0)
            return closeConnection(false);

        File dirSubDirectory = ContentFileManager.getInstance(service.getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);
        byte[] buf = new byte[4096];

        try {
            String filename = Uri.parse(rd.courseImageURL).getLastPathSegment();
            File imageFile = new File(dirSubDirectory, filename);
            // The URL's last path segment becomes the file name and must resolve inside the
            // subdirectory, so a segment such as ".." is rejected. A URL with no path segment
            // gives a null name, which makes the File constructor throw and ends in the catch
            // below.
            if (!imageFile.getCanonicalPath().startsWith(dirSubDirectory.getCanonicalPath() + File.separator))
                return closeConnection(false);
            // The path is recorded before the body is copied, so it stays set even if the copy
            // later fails.
            rd.courseImagePath = imageFile.getPath();
            // The stream opens with append set to false, so an earlier file with the same name is
            // truncated.
            fos = new FileOutputStream(imageFile, false);

            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
            while (true)
            {
                // Interruption is checked before each read and again before each write; either
                // check ends the download with false at once.
                if (serviceWorker.patchCalledInterrupted())
                    return false;

                int readBytes = bis.read(buf, 0, 4096);
                if (readBytes < 0)
                    break;
                // A zero-byte read is treated as the end of data, like -1.
                if (readBytes == 0)
                    break;

                if (serviceWorker.patchCalledInterrupted())
                    return false;

                bos.write(buf, 0, readBytes);
            }
            // write out what is still buffered before the stream is closed
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();

            // An exception raised while the download is being interrupted returns false directly
            // instead of scheduling the release.
            if (serviceWorker.patchCalledInterrupted())
                return false;

            return closeConnection(false);
        }

        return closeConnection(true);
    }

    private boolean closeConnection(boolean bGood)
    {
        // new Handler() binds to the calling thread's Looper. The release runs 200 ms later while
        // bGood is returned at once, so callers get the result before the connection and file are
        // closed. Each field is nulled after release, so a repeated call finds nothing left to
        // close.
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

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fos = null;
                }
            }
        }, 200);

        return bGood;
    }

    @Override
    public void close() {
        closeConnection(false);
    }
}
