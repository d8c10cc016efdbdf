/*
 * Downloads the image named by rd.courseImageURL into the site, user and course subdirectory and
 * records the saved path in rd.courseImagePath. fork runs download and reports ok whatever
 * download returns. download opens the connection, streams the body in 4 KB chunks and checks for
 * a stop before and after each read. The connection and output stream are kept in fields so close
 * can release them while a transfer is in progress.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.last;

import android.net.Uri;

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
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModCurseImageWorker extends Download9Mod {
    public Dn9ModCurseImageWorker(Download9Worker worker) {
        super(worker);
    }
    
    @Override
    public Download9Result fork() {
        Download9Result result = super.fork();
        if (isFail(result)) return result;

        download();

        return ok();
    }

    URL url;
    HttpURLConnection connection = null;
    FileOutputStream fos = null;

    public boolean download() {

        // A missing image URL counts as success, so nothing is fetched or written.
        if (StringUtil.isBlank(rd.courseImageURL)) return true;

        connection = null;
        fos = null;

        try {
            connection = (HttpURLConnection) new URL(rd.courseImageURL).openConnection();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }

        if (connection == null) return false;

        try {
            connection.setConnectTimeout(5000);

            // A read timeout of zero or less leaves the connection's default in place.
            int readTimeout = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();
            if (readTimeout > 0) connection.setReadTimeout(readTimeout);

            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return false;
        }

        // getContentLength connects to the server. An unknown length (-1, as with chunked replies)
        // or a zero length aborts before any file is created.
        if (connection.getContentLength() <= 0) {
            return false;
        }

        File downloadPath = ContentFileManager.getInstance(getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);

        byte data[] = new byte[4096];
        try {
            // The file name is the last segment of the URL path; for example, .../img/cover.jpg is
            // saved as cover.jpg in downloadPath.
            File file = new File(downloadPath, Uri.parse(rd.courseImageURL).getLastPathSegment());
            if (!isInsideDirectory(downloadPath, file)) return false;
            // The path is recorded before the write begins, so it stays set even if the transfer
            // later fails.
            rd.courseImagePath = file.getPath();
            fos = new FileOutputStream(file, false);
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            BufferedOutputStream bout = new BufferedOutputStream(fos, data.length);
            while (true) {
                if (isFail(isStopped())) return false;
                int read = in.read(data, 0, data.length);
                // End of stream (-1) and a zero-length read both end the loop after the buffered
                // bytes are flushed to fos.
                if (read < 0 || read == 0) {
                    bout.flush();
                    break;
                } else {
                    if (isFail(isStopped())) return false;

                    bout.write(data, 0, read);
                }
            }

        } catch (final Exception e1) {
            e1.printStackTrace();
            if (isFail(isStopped())) return false;
            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths so that '..' segments and links are resolved first. The trailing
     * separator keeps a sibling such as /data/course2 from passing as inside /data/course. For
     * example, a name of ../x under /data/course resolves to /data/x and is rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        File base = dir != null ? dir : new File("");
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    @Override
    public void close() {
        thread(() -> {

            if(connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connection = null;
            }

            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
        });
    }
}
