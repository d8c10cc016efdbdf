/*
 * Downloads a lecture's content and thumbnail over HTTP for an ActiveDownload and builds helper
 * strings for it. getDirectContentsData treats the request's fileName as a full URL. It streams
 * the body to a local file, updates fileSize, status, result and filePath on DOWNLOAD_REQ_DATA,
 * and reports file info and per-block progress to DOWNLOAD_LISTENER. getRealContentsURL and
 * getThumbnailFile instead prefix fileName with a content location and send identity headers; the
 * first returns the resolved URL, the second saves the body through ThumbnailFileManager. The
 * inherited isDownloading flag is polled at several points, and failures are recorded through the
 * inherited patch* helpers with step code 3.
 */
package kr.ixtevio.lib.zoneplayer.gui.download.v4;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.RemoteException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.interfaces.ActiveDownload;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.ThumbnailFileManager;

/**
 * Abstract; isDownloading, TIME_OUT_MILLI_SECONDS and the patch* result helpers are inherited
 * rather than defined here.
 */
public abstract class DownloadService4Final extends DownloadService4Com
{

    /** 3. 실제 콘텐츠 데이터 얻기 - 실제 파일을 다운로드 한다 */
    private int getDirectContentsData(ActiveDownload targetActiveDownload)
    {
        // Checked before any network work, so a stopped download fails with codes (3, 2) without
        // opening a connection; the same pair is returned again after the loop when stopping
        // happens mid-transfer.
        if(!isDownloading())
            return patchRetFailDownloadError(targetActiveDownload ,3, 2);

        //Http 서버에 접속한다.
        URL url = null;
        HttpURLConnection urlConnection = null;

        try
        {
            // fileName is used as the whole URL here, unlike the other two requests, which prefix
            // it with a content location; a malformed value lands in the catch below as a content
            // address error.
            url = new URL(targetActiveDownload.DOWNLOAD_REQ_DATA.fileName);
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e)
        {
            return patchDownloadException(targetActiveDownload,3, 1,"콘텐츠 주소 오류",e);
        }

        if (urlConnection == null)
            return patchRetFailDownloadError(targetActiveDownload,3, 1,"네트워크 오류");

        try
        {
            urlConnection.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            urlConnection.setRequestMethod("GET");
        }
        catch (ProtocolException e)
        {
            return patchDownloadException(targetActiveDownload,3, 1,"네트워크 오류",e);
        }

        // 콘텐츠의 전체 파일 크기를 얻어온다.
        long contentsLength = getContentsLength(urlConnection);

        // 다운로드 사이즈 업데이트
        targetActiveDownload.DOWNLOAD_REQ_DATA.fileSize = contentsLength;

        // These status and result values are the ones passed to onGetFileInformation below, so the
        // listener sees them before the first byte is read.
        targetActiveDownload.DOWNLOAD_REQ_DATA.downloadStatus = 3;
        targetActiveDownload.DOWNLOAD_REQ_DATA.downloadResult = 4;


        // fileInfo 업데이트 함수 호출을 한다.(여기서 죽을 수 있다. 접속이 끊어질 수 있다.)
        try
        {
            // A RemoteException from the listener is only logged and the download continues; the
            // three trailing -1L arguments are fixed values.
            targetActiveDownload.DOWNLOAD_LISTENER.onGetFileInformation(((ZoneDownloadReqData) targetActiveDownload.DOWNLOAD_REQ_DATA).downloadID,targetActiveDownload.DOWNLOAD_REQ_DATA.downloadStatus,targetActiveDownload.DOWNLOAD_REQ_DATA.downloadResult,contentsLength,-1L,-1L,-1L);
        }

        catch (RemoteException e)
        {
            e.printStackTrace();
        }


        byte[] byteArray = new byte[1024];

        BufferedInputStream inputStream = null;
        BufferedOutputStream outPutStream = null;

        int read = -1;
        long offsetBytes = 0;

        File fileDirectory = ContentFileManager.getInstance(this).makeSubDirectory(targetActiveDownload.DOWNLOAD_REQ_DATA.siteID,targetActiveDownload.DOWNLOAD_REQ_DATA.userID,targetActiveDownload.DOWNLOAD_REQ_DATA.courseID);

        FileOutputStream fo = null;
        File localFile = null;
        IOException closeError = null;

        try
        {
            String tempFilename = ContentFileManager.getInstance(this).parseFileName(targetActiveDownload.DOWNLOAD_REQ_DATA.fileName, false);
            // filePath is stored before the stream opens, so a failed or stopped download still
            // leaves the path recorded on the request.
            localFile = ContentFileManager.getInstance(this).makeFile(fileDirectory,targetActiveDownload.DOWNLOAD_REQ_DATA.lectureID,tempFilename,targetActiveDownload.DOWNLOAD_REQ_DATA.videoQuality,true);
            targetActiveDownload.DOWNLOAD_REQ_DATA.filePath = localFile.getPath();
            // Append is false, so an existing file at this path is truncated and a restart
            // rewrites it from byte zero.
            fo = new FileOutputStream(localFile,false);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            outPutStream = new BufferedOutputStream(fo,1024);
            // The loop ends at end of stream or once isDownloading turns false; offsetBytes counts
            // bytes written, e.g. reads of 1024, 1024 and 500 give 2548.
            while ((read = inputStream.read(byteArray, 0, 1024)) != -1 && isDownloading())
            {
                // Because the loop condition already tests isDownloading, this branch runs only if
                // the flag changes between the two checks; Thread.interrupted clears the current
                // thread's interrupt status before the break.
                if (!isDownloading())
                {
                    Thread.interrupted();
                    break;
                }
                outPutStream.write(byteArray,0,read);
                offsetBytes = offsetBytes + read;

                // 읽은 블록마다 프로그래스 상태 업데이트
                try
                {
                    // Progress goes out after every block of up to 1024 bytes, with the reported
                    // total and the running count.
                    targetActiveDownload.DOWNLOAD_LISTENER.onUpdateProgress(((ZoneDownloadReqData) targetActiveDownload.DOWNLOAD_REQ_DATA).downloadID,contentsLength,offsetBytes);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (IOException e)
        {
            // The error is recorded but not returned; control continues to the closing code and
            // the checks below.
            patchDownloadException(targetActiveDownload,3, 1,e);
        }
        catch (Exception e)
        {
            patchDownloadException(targetActiveDownload,3, 1,e);
        }
        finally
        {
            // 파일 닫음
            try
            {
                // Closing the buffered stream pushes its last partial block into fo; fo is closed
                // directly as well for the case where the buffered wrapper was never created.
                if(outPutStream != null)
                {
                    outPutStream.flush();
                    outPutStream.close();
                }

                if(fo != null)
                {
                    fo.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // A close failure is kept and reported after the stop check, since a failed flush
                // can leave the file incomplete.
                closeError = e;
            }
        }

        // A stop takes priority over close and length errors.
        if (!isDownloading())
        {
            return patchRetFailDownloadError(targetActiveDownload,3, 2);
        }

        if (closeError != null)
            return patchDownloadException(targetActiveDownload,3, 1,"네트워크 오류",closeError);

        // Worked case: a reported length of 2048 with 1500 bytes received fails here; a count
        // equal to the reported length returns 0, the success value.
        if(contentsLength != offsetBytes)
            return patchRetFailDownloadError(targetActiveDownload,3, 1,"네트워크 오류");

        return 0;

    }


    /** 인증 헤더로 요청한 뒤 최종 콘텐츠 주소를 얻는다 (응답 코드가 400 이상이면 null) */
    private String getRealContentsURL(String contentLocation, ActiveDownload targetActiveDownload)
    {
        // Unlike getDirectContentsData, failures here return null and record the error through
        // patchDownloadError instead of returning its code.
        if(!isDownloading())
        {
            patchDownloadError(targetActiveDownload,3,2);
            return null;
        }

        //Http 서버에 접속한다.
        URL url = null;
        HttpURLConnection urlConnection = null;

        try
        {
            // contentLocation and fileName are joined directly, with no separator added.
            url = new URL(contentLocation + targetActiveDownload.DOWNLOAD_REQ_DATA.fileName);
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            patchDownloadException(targetActiveDownload,3, 1,"콘텐츠 주소 오류" ,e);
            return null;
        }

        if(urlConnection==null)
        {
            patchDownloadError(targetActiveDownload,3, 1,"네트워크 오류");
            return null;
        }

        try
        {
            urlConnection.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            urlConnection.setRequestMethod("GET");
            // The identity headers carry site, user, file name, user key, extra info and a device
            // UUID from Lib.
            urlConnection.setRequestProperty("Client-Id", targetActiveDownload.DOWNLOAD_REQ_DATA.siteID);
            urlConnection.setRequestProperty("User-Id", targetActiveDownload.DOWNLOAD_REQ_DATA.userID);
            urlConnection.setRequestProperty("User-Pw", "");
            urlConnection.setRequestProperty("Filename", targetActiveDownload.DOWNLOAD_REQ_DATA.fileName);
            urlConnection.setRequestProperty("User-Key", targetActiveDownload.DOWNLOAD_REQ_DATA.userKey);
            urlConnection.setRequestProperty("Etcinfo", targetActiveDownload.DOWNLOAD_REQ_DATA.etcInfo);
            urlConnection.setRequestProperty("Device-Info", Lib.getDeviceUUID(getApplicationContext()));

            try {
                // Platform, SDK level, package name, version code and model are joined with
                // slashes; if the package lookup fails the header is skipped and the request still
                // goes out.
                urlConnection.setRequestProperty("Application",
                        "android" + "/" + android.os.Build.VERSION.SDK_INT
                                + "/" + this.getPackageName() + "/" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + "/" + Lib.getModelName());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            urlConnection.setRequestProperty("Auth-Version","1");
        }
        catch (ProtocolException e)
        {
            patchDownloadException(targetActiveDownload,3,1,"네트워크 오류",e);
            return null;
        }

        int responseCode = 0;

        try
        {
            // getResponseCode sends the request; if it throws, responseCode stays 0, which passes
            // the < 400 test below.
            responseCode = urlConnection.getResponseCode();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if(responseCode < 400)
        {
            // The connection's URL is read after the response, so it can differ from the requested
            // one when redirects were followed; 4xx and 5xx codes give null without recording an
            // error.
            return urlConnection.getURL().toString();
        }


        return null;
    }

    /** 썸네일 파일을 다운로드해 저장한다 (실패 시 파일 삭제) */
    protected void getThumbnailFile(String contentLocation, ActiveDownload targetActiveDownload)
    {
        //Http 서버에 접속한다.
        URL url = null;
        HttpURLConnection urlConnection = null;

        try
        {
            // Every failure in this method is only logged or silently returned; thumbnails never
            // change the download's status or result.
            url = new URL(contentLocation + targetActiveDownload.DOWNLOAD_REQ_DATA.fileName);
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return;
        }

        if(urlConnection==null)
            return;

        try
        {
            urlConnection.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            urlConnection.setRequestMethod("GET");
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
            return;
        }

        try
        {
            urlConnection.setConnectTimeout(TIME_OUT_MILLI_SECONDS);
            urlConnection.setRequestMethod("GET");
            // The same header set as getRealContentsURL is sent here.
            urlConnection.setRequestProperty("Client-Id", targetActiveDownload.DOWNLOAD_REQ_DATA.siteID);
            urlConnection.setRequestProperty("User-Id", targetActiveDownload.DOWNLOAD_REQ_DATA.userID);
            urlConnection.setRequestProperty("User-Pw", "");
            urlConnection.setRequestProperty("Filename", targetActiveDownload.DOWNLOAD_REQ_DATA.fileName);
            urlConnection.setRequestProperty("User-Key", targetActiveDownload.DOWNLOAD_REQ_DATA.userKey);
            urlConnection.setRequestProperty("Etcinfo", targetActiveDownload.DOWNLOAD_REQ_DATA.etcInfo);
            urlConnection.setRequestProperty("Device-Info", Lib.getDeviceUUID(getApplicationContext()));

            try {
                urlConnection.setRequestProperty("Application",
                        "android" + "/" + android.os.Build.VERSION.SDK_INT
                                + "/" + this.getPackageName() + "/" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + "/" + Lib.getModelName());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            urlConnection.setRequestProperty("Auth-Version","1");
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
            return;
        }

        // getContentLength triggers the request; a negative value, returned when the length is
        // unknown, stops the method before any file is created.
        if(urlConnection.getContentLength() < 0)
            return;

        byte[] byteArray = new byte[1024];

        BufferedInputStream inputStream = null;
        BufferedOutputStream outPutStream = null;

        int read = -1;

        // The file name is derived from the site ID and the connection's final URL, and the
        // returned File is opened directly for writing.
        File fileDirectory = ThumbnailFileManager.createThumbnailFile(getApplicationContext(),targetActiveDownload.DOWNLOAD_REQ_DATA.siteID,urlConnection.getURL().toString());

        FileOutputStream fo = null;

        try
        {

            fo = new FileOutputStream(fileDirectory,false);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            outPutStream = new BufferedOutputStream(fo,1024);
            // Unlike the content download, this loop neither checks isDownloading nor reports
            // progress.
            while ((read = inputStream.read(byteArray, 0, 1024)) != -1 )
            {
                outPutStream.write(byteArray,0,read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Only a read or write failure deletes the partial file; a close failure in finally is
            // logged and leaves the file in place.
            ThumbnailFileManager.deleteThumbnailFile(fileDirectory);
        }
        finally
        {
            // 파일 닫음
            try
            {
                if(outPutStream != null)
                {
                    outPutStream.flush();
                    outPutStream.close();
                }

                if(fo != null)
                {
                    fo.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    protected String getFormatDateTime()
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Calendar.MONTH is zero-based, hence month+1; the result is ten digits, e.g. month 0
        // becomes 01 and hour 9 becomes 09, with the hour on the 24-hour clock in the default time
        // zone.
        return String.format("%04d%02d%02d%02d", year,month+1,day,hour);
    }

    protected String makeDownURL(String contentURL,String siteID,String userID,String extInfo)
    {
        // A null or blank contentURL or extInfo gives null; siteID and userID are not checked, and
        // a null one is appended as the text null.
        if(contentURL==null || extInfo==null  || StringUtil.isBlank(contentURL) || StringUtil.isBlank(extInfo))
            return null;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(contentURL);
        // A URL that already has a query gets the new pairs after &, otherwise ? starts the query,
        // e.g. a base ending in ?a=1 continues as ?a=1&site-id=...
        if(StringUtil.contains(contentURL,"?"))
        {
            urlBuilder.append("&");
        }
        else
        {
            urlBuilder.append("?");
        }
        urlBuilder.append("site-id");
        urlBuilder.append("=");
        urlBuilder.append(siteID);
        urlBuilder.append("&");
        urlBuilder.append("user-id");
        urlBuilder.append("=");
        urlBuilder.append(userID);
        urlBuilder.append("&");
        urlBuilder.append("ext-info");
        urlBuilder.append("=");
        urlBuilder.append(extInfo);
        urlBuilder.append("&");
        urlBuilder.append("device-id");
        urlBuilder.append("=");
        // device-id always comes last and uses the same Lib.getDeviceUUID value that the
        // Device-Info header sends.
        urlBuilder.append(Lib.getDeviceUUID(getApplicationContext()));
        return urlBuilder.toString();
    }
}
