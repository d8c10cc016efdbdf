/*
 * Downloads one subtitle file for the entry at a given position in rd.arrayListSubtitles and
 * stores the saved path in that entry's subtitlesPath. Every exit of downloadSubtitle goes through
 * closeConnection. Passing the entry's index removes the entry and returns false; passing -1 keeps
 * it and returns true. Stop checks run before and after the length check and around each 4 KB
 * read. The connection and stream live in fields so that close, or a failing exit, can release
 * them.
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

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModSubtitleUnitWorker extends Download9Mod {
    /**
     * Position of subtitlesData in rd.arrayListSubtitles. It must still point at that same entry
     * when a failure removes by this index.
     */
    int index;
    SubtitlesData subtitlesData;
    
    public Dn9ModSubtitleUnitWorker(Download9Worker worker, int index, SubtitlesData subtitlesData) {
        super(worker);

        this.index = index;
        this.subtitlesData = subtitlesData;
    }

    @Override
    public Download9Result fork() {
        Download9Result result = super.fork();
        if (isFail(result)) return result;

        // 자막 다운로드

        downloadSubtitle();

        return ok();
    }

    HttpURLConnection connection = null;
    FileOutputStream fos = null;

    private boolean downloadSubtitle() {
        connection = null;
        fos = null;

        try {
            URL url = new URL(subtitlesData.subtitlesURL);
            connection = (HttpURLConnection) url.openConnection();
        } catch (Exception e1) {
            e1.printStackTrace();
            return closeConnection(index);
        }

        if (connection == null) return closeConnection(index);

        try {
            connection.setConnectTimeout(5000);

            int readTimeout = DownloadService8Settings.instance().getDownloadReadTimeoutMilliSeconds();
            if (readTimeout > 0) {
                connection.setReadTimeout(readTimeout);
            }

            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return closeConnection(index);
        }

        if (isFail(isStopped())) return closeConnection(index);

        // getContentLength connects to the server. Only an unknown length (-1) aborts, so a reply
        // that reports zero bytes still produces an empty file.
        if (connection.getContentLength() < 0) {
            return closeConnection(index);
        }

        if (isFail(isStopped())) return closeConnection(index);

        File downloadPath = ContentFileManager.getInstance(getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);

        byte data[] = new byte[4096];
        try {
            // The file takes the last URL path segment as its name, so two subtitles whose URLs
            // end in the same segment write to the same file.
            File file = new File(downloadPath, Uri.parse(subtitlesData.subtitlesURL).getLastPathSegment());
            if (!isInsideDirectory(downloadPath, file)) return closeConnection(index);
            // The path is set on the entry before writing. If the write fails, the entry is
            // removed anyway and the path goes with it.
            subtitlesData.subtitlesPath = file.getPath();
            fos = new FileOutputStream(file, false);
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
            BufferedOutputStream bout = new BufferedOutputStream(fos, data.length);
            while (true) {
                if (isFail(isStopped())) return closeConnection(index);
                int read = in.read(data, 0, data.length);
                if (read == -1 || read == 0) {
                    bout.flush();
                    break;
                } else {
                    if (isFail(isStopped())) return closeConnection(index);
                    bout.write(data, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isFail(isStopped())) return closeConnection(index);
            return closeConnection(index);
        }

        // Success passes -1, so the entry stays in the list and true is returned.
        return closeConnection(-1);
    }

    /**
     * Performs the same canonical-path containment check as the course image worker: the name must
     * resolve to a path under downloadPath plus a separator.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        File base = dir != null ? dir : new File("");
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    // index >= 0 removes that subtitle entry and reports failure
    private boolean closeConnection(int index) {
        if (index >= 0) {
            // remove(int) shifts later entries down one place, which is why the caller walks the
            // list from the end.
            rd.arrayListSubtitles.remove(index);
        }

        // The disconnect and close run inside the thread lambda, and exceptions from either are
        // swallowed.
        thread(() -> {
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
        });

        return index < 0;
    }

    @Override
    public void close() {
        // Closing never removes an entry, because -1 is passed.
        closeConnection(-1);
    }
}
