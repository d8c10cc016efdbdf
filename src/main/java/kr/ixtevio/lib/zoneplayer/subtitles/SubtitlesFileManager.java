/*
 * Prepares and fills subtitle files in the app cache directory. createCacheFile or getTempFile
 * turns a URL's last path segment into a file under getCacheDir(), and getSubtitlesFile fills a
 * given file by HTTP GET download or by copying a local path. deleteCacheFile removes the file
 * whose path ConfigurationManager has stored for subtitles and clears that setting, while
 * deleteAllCacheFile empties the cache directory.
 */
package kr.ixtevio.lib.zoneplayer.subtitles;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/**
 * 자막 저장
 */
public class SubtitlesFileManager implements BaseInterface
{
    public SubtitlesFileManager(Context context)
    {
        this.context = context;
    }

    /**
     * Creates a new, uniquely named file with the last path segment as prefix and the default .tmp
     * suffix, so repeated calls do not reuse a file; an IOException gives null.
     */
    public File getTempFile(Context context, String url)
    {
        File file = null;
        try
        {
            String fileName = Uri.parse(url).getLastPathSegment();
            file = File.createTempFile(fileName, null, context.getCacheDir());
        } catch (IOException e)
        {
            Lib.log(e.getMessage());
        }

        return file;
    }

    public File createCacheFile(Context context, String subTitleUrl)
    {
        if (subTitleUrl == null || subTitleUrl.isEmpty())
        {
            Lib.log("Error: URL is null or empty");
            return null;
        }

        File file = null;
        try
        {
            String cachedFileName = null;
            Uri uri = Uri.parse(subTitleUrl);

            cachedFileName = uri.getLastPathSegment();
            // getName() drops any directory part of the decoded segment and "." and ".." are
            // rejected, so the file is created directly in the cache directory, e.g. a segment
            // decoding to sub/x.smi gives x.smi.
            if (cachedFileName != null) cachedFileName = new File(cachedFileName).getName();
            if (cachedFileName == null || cachedFileName.isEmpty() || ".".equals(cachedFileName) || "..".equals(cachedFileName))
            {
                Lib.log("Error: Failed to get filename from URL");
                return null;
            }

            File cacheDir = context.getCacheDir();
            file = new File(cacheDir, cachedFileName);
            // An existing file of that name is reused as is; getSubtitlesFile truncates it when
            // writing.
            if (!file.exists())
            {
                file.createNewFile();
            }

        } catch (Exception e)
        {
            Lib.log("Error creating cache file: " + e.getMessage());
        }

        return file;
    }

    /**
     * Deletes the file at the path ConfigurationManager holds, then clears that stored path.
     */
    public void deleteCacheFile()
    {
        String str = ConfigurationManager.getSubtitlesFile(context);
        File file = new File(str);
        if (file.exists()) file.delete();

        ConfigurationManager.setSubTitlesFile(context, null);
    }

    /**
     * Deletes every entry directly inside the cache directory, including files not made by this
     * class; File.delete returns false without throwing for non-empty directories.
     */
    public void deleteAllCacheFile(Context context)
    {
        File[] files = context.getCacheDir().listFiles();

        for (File file : files)
        {
            if (file != null && file.exists())
            {
                file.delete();
            }
        }
    }

    private Context context;

    /**
     * Connect timeout in milliseconds, passed to setConnectTimeout.
     */
    private final int TIME_OUT_CONNECTION = 5000;
    /**
     * Chunk size in bytes for the read and write loops and the output buffer.
     */
    private final int SIZE_BUFFER_TEMP = 1024;

    /**
     * 컨텐츠 파일 다운로드
     *
     * @return 다운로드 성공 유무. 성공: 0, 실패 -9999
     */
    public int getSubtitlesFile( final String urlStr, final File dstFile)
    {
        if (StringUtil.isBlank(urlStr) || dstFile == null) return -9999;

        int returnCode = 0;

        // Sources starting with http are downloaded; anything else is treated as a local file path
        // to copy.
        if (StringUtil.startsWith(urlStr, "http"))
        {

            HttpURLConnection conn = null;
            URL url = null;

            try
            {
                url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            if (conn == null) return -9999;

            try
            {
                conn.setConnectTimeout(TIME_OUT_CONNECTION);
                conn.setRequestMethod("GET");
            } catch (ProtocolException e)
            {
                e.printStackTrace();
            }

            // Socket traffic on this thread is tagged 10001 for TrafficStats accounting during the
            // download, and the previous tag is restored in the finally block.
            int prevTag = TrafficStats.getThreadStatsTag();

            TrafficStats.setThreadStatsTag(10001);

            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            BufferedInputStream bis = null;

            // 다운로드
            int count = 0;
            byte bytes[] = new byte[SIZE_BUFFER_TEMP];

            // Failure is assumed until the whole body has been copied, so an IOException while
            // opening, reading or writing leaves -9999.
            returnCode = -9999;

            try
            {
                // append is false, so dstFile is truncated before the download is written.
                fos = new FileOutputStream(dstFile, false);
                bis = new BufferedInputStream(conn.getInputStream());
                bos = new BufferedOutputStream(fos, SIZE_BUFFER_TEMP);
                while ((count = bis.read(bytes, 0, SIZE_BUFFER_TEMP)) != -1)
                {
                    bos.write(bytes, 0, count);
                }

                returnCode = 0;
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (bos != null)
                    {
                        bos.flush();
                        bos.close();
                    }

                    if (fos != null)
                    {
                        fos.close();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                TrafficStats.clearThreadStatsTag();
                TrafficStats.setThreadStatsTag(prevTag);
            }

            conn.disconnect();
        } else
        {
            File file = new File(urlStr);
            // For local paths, a missing source returns -9999. Copy errors
            // still return 0.
            if (!file.exists()) return -9999;

            try
            {
                FileInputStream fis = new FileInputStream(file);
                FileOutputStream fos = new FileOutputStream(dstFile);

                byte bytes[] = new byte[SIZE_BUFFER_TEMP];
                int count = 0;

                while ((count = fis.read(bytes, 0, SIZE_BUFFER_TEMP)) != -1)
                {
                    fos.write(bytes, 0, count);
                }

                fos.close();
                fis.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return returnCode;
    }
}
