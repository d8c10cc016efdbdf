/*
 * Requests a DRM certificate for one file from a REST service, stores it, and records the outcome
 * on the DownloadItem. saveCertificate2 fills in defaults and calls saveCertificateOrigin. That
 * method validates the inputs and POSTs the credentials and device details as headers through
 * CatHttp. Status 200 means the body is the encrypted certificate, which is written to disk. Any
 * other status means the body is "code message" text to be interpreted. Each returned outcome goes
 * through setSuccess, setFatal or patchTimeoutError. These set the item's status and schedule
 * closeResource to release the client and writers held in fields.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import android.os.Handler;

import pellabex.android.solah.sys.util.CatHttp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.download8.data.CertificateStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.data.SysPauseStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;

public class ModDownloadCertificateWorker extends ModWorker {
    public static final int BIZ_ERROR =  -4000;
    public static final int BIZ_ERROR_TEST =  -1000;
    public static final int BIZ_ERROR_NO_NETWORK =  -3000;
    public static final int BIZ_ERROR_NO_MKDIR =  -2000;
    public static final int BIZ_ERROR_NO_MKDIR_1 =  -2010;
    public static final int BIZ_ERROR_NO_MKDIR_SecurityException =  -2020;
    public static final int BIZ_ERROR_NO_INPUT_DATA =  5002;
    public static final int BIZ_ERROR_NO_RESPONSE_DATA = 5012;             // 응답 데이터 읽기 오류
    public static final int ZONEDRM_STATUS_CRYPTO_FILE = 200;
    public static final int ZONEDRM_STATUS_COMMON_FILE = 400;
    public static final int BIZ_ERROR_COMMON_FILE =  2007;            // 정상 일반 파일
    public static final int BIZ_ERROR_NOT_SAVE_CERTIFICATION =  5006;
    public static final int BIZ_ERROR_CUSTOM_ERROR =  3070;             // 고객사측의 인증오류
    private static final String REQ_HEADER_CLIENT_ID = "Client-Id";
    private static final String REQ_HEADER_USER_ID = "User-Id";
    private static final String REQ_HEADER_USER_PW = "User-Pw";
    private static final String REQ_HEADER_USER_KEY  = "User-Key";
    private static final String REQ_HEADER_DEVICE_INFO = "Device-Info";
    private static final String REQ_HEADER_CERT_TIME = "Cert-Time";
    private static final String REQ_HEADER_AUTH_VERSION = "Auth-Version";
    private static final String REQ_HEADER_APPLICATION = "Application";
    private static final String REQ_HEADER_ETCINFO = "Etcinfo";
    private static final String REQ_HEADER_CERT_SQ = "Cert-Sq";
    private static final String REQ_HEADER_DATE_NM = "Date-Nm";

    /**
     * bCryptoFile is set when a 200 response is saved as a certificate file. bCommonFile is set
     * when the server answers with code 2007.
     */
    private boolean bCryptoFile = false;        // ZDRM File 인지
    private boolean bCommonFile = false;        // Not ZDRM File 인지.

    /**
     * Held in fields so the delayed closeResource can release them after the method that opened
     * them has returned; safeLock serializes that release.
     */
    HttpURLConnection connection = null;
    FileWriter fileWriter = null;
    BufferedWriter bufferedWriter = null;
    CatHttp httpClient = null;

    Object safeLock = new Object();

    public ModDownloadCertificateWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
    {
        super(service, serviceWorker, item);
        TAG = "ModDownloadCertificateWorker";
    }

    /**
     * The service URL carries one %s, which becomes the remote file name. A blank application
     * defaults to "android-player". LibZoneDRM.SAVE_CERT_FOLDER is passed as the folder and this
     * method's savePath as the file name, so the certificate ends up at
     * "<SAVE_CERT_FOLDER>/zcertificate/<savePath>".
     */
    public boolean saveCertificate2(String siteId, String userId, String userPassword, String userAuthKey,
                                String userAuthCode, String clientId, String application, String fileName, String savePath)
    {
        String apiUrl = "http://api.certsvc.example:80/service/certificate/%s";
        if (StringUtil.isBlank(application))
            application = "android-player";
        return saveCertificateOrigin(apiUrl, siteId, userId, userPassword, userAuthKey, userAuthCode, clientId, application, fileName, LibZoneDRM.SAVE_CERT_FOLDER, savePath);
    }

    /**
     * Inputs are checked before any network work. A blank URL template, file name, site id or user
     * id fails fatally with ERROR_CERTIFICATE_NO_INPUT_DATA. The password, key, code, device and
     * application values are not checked.
     */
    public boolean saveCertificateOrigin(String apiUrl, String siteId, String userId, String userPassword, String authKey, String authCode, String clientId, String application, String fileName, String savePath, String saveFile)
    {
        if (StringUtil.isBlank(apiUrl))
            return setFatal(DownloadReason.ERROR_CERTIFICATE_NO_INPUT_DATA, "apiUrl is empty");

        if (StringUtil.isBlank(fileName))
            return setFatal(DownloadReason.ERROR_CERTIFICATE_NO_INPUT_DATA, "filename is empty");

        if (StringUtil.isBlank(siteId))
            return setFatal(DownloadReason.ERROR_CERTIFICATE_NO_INPUT_DATA, "clientId is empty");

        if (StringUtil.isBlank(userId))
            return setFatal(DownloadReason.ERROR_CERTIFICATE_NO_INPUT_DATA, "userId is empty");

        //----------------------------------------------------------------------
        // 상세		: 통신 - REST
        //----------------------------------------------------------------------
        String url = String.format(apiUrl, fileName);
        // The listener does nothing; the response is read from the client that post() returns,
        // which replaces the one built here.
        httpClient = new CatHttp(service.getContext(), url, new CatHttp.OnEventListener() {
            @Override
            public void onResult(CatHttp catHttp) {
            }
        }).
                setRequestHeader(REQ_HEADER_CLIENT_ID, siteId).
                setRequestHeader(REQ_HEADER_USER_ID, userId).
                setRequestHeader(REQ_HEADER_USER_PW, userPassword).
                setRequestHeader(REQ_HEADER_USER_KEY, authKey).
                setRequestHeader(REQ_HEADER_ETCINFO, authCode).
                setRequestHeader(REQ_HEADER_DEVICE_INFO, clientId).
                setRequestHeader(REQ_HEADER_APPLICATION, application);
        httpClient = httpClient.post();

        int resCode = httpClient.getResponseCode();
        String responseContents = httpClient.getResponseContents();
        // When the text form is blank, the raw bytes are decoded with the platform default
        // charset. If both are empty, the attempt is reported as a timeout rather than a
        // certificate error.
        if (StringUtil.isBlank(responseContents))
        {
            byte[] resBuffer = httpClient.getResponseBytes();
            if ((resBuffer != null) && (resBuffer.length > 0))
                responseContents = new String(resBuffer);

            if (StringUtil.isBlank(responseContents))
            {
                patchTimeoutError("No response data");
                return false;
            }
        }
        //-----------------------------------------------------------------------------------------------------------------
        // 200 이면 암호화된 인증서 파일, 그 외에는 "에러코드 메시지" 형식의 응답
        //-----------------------------------------------------------------------------------------------------------------
        if (resCode == 200)
        {
            return _saveCertificateCryptoFile(savePath, saveFile, responseContents);
        }

        // Any status other than 200, such as 401 or 204, comes here and is parsed as error-code
        // text.
        return _saveCertificateCommonFile(responseContents);
    }

    /**
     * Writes the certificate text to "<savePath>/zcertificate/<fileName>", creating the folder
     * first. A SecurityException from mkdirs maps to FATAL_SECURITY_EXCEPTION; any other
     * exception, or a false result, maps to FATAL_FAILED_MKDIR.
     */
    private boolean _saveCertificateCryptoFile(String savePath, String fileName, String text)
    {
        bCryptoFile = true;
        // Save to file
        String filePath = String.format("%s/zcertificate/%s", savePath, fileName);
        String filePathDisplay = String.format("/zcertificate/%s", fileName);
        File fileCertification = new File(filePath);
        File fileCertificationFolder = fileCertification.getParentFile();
        if (fileCertificationFolder.isDirectory() == false) {
            boolean result = false;
            try {
                result = fileCertificationFolder.mkdirs();
            } catch (SecurityException se) {
                se.printStackTrace();
                return setFatal(DownloadReason.FATAL_SECURITY_EXCEPTION, "폴더생성실패(SecurityException)");
            } catch (Exception e) {
                e.printStackTrace();
                return setFatal(DownloadReason.FATAL_FAILED_MKDIR, "폴더생성실패(1)");
            }
            if (result == false)
            {
                return setFatal(DownloadReason.FATAL_FAILED_MKDIR, "폴더생성실패(2)");
            }
        }

        // An existing file is deleted first, and a failed delete is ignored; FileWriter truncates
        // the file on open in any case.
        if (fileCertification.isFile()) {
            try {
                fileCertification.delete();
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The text is written with the platform default charset. The writers stay open here
            // and are closed later by closeResource, which setSuccess or setFatal schedules.
            fileWriter = new FileWriter(filePath);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(text);
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return setFatal(DownloadReason.FATAL_NO_SAVE_CERTIFICATION, "인증서 저장 실패");
        }
        return setSuccess(CertificateStatus.SUCCESS);
    }

    private boolean _saveCertificateCommonFile(String text)
    {
        int respCode = 0;
        String respMsg = "";
        // Splits once at the first space. "3070 login denied" gives code 3070 and message "login
        // denied", and "2007" alone gives code 2007 with an empty message. " 2007", with a leading
        // space, gives a blank first part and is reported as a timeout.
        String[] message = text.split(" ", 2);
        if (StringUtil.isBlank(message[0]))
            return patchTimeoutError("No response error code data");

        try
        {
            // A non-numeric code such as "ERR" also ends as a timeout error rather than a
            // certificate error.
            respCode = Integer.parseInt(message[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return patchTimeoutError("No response error code data(1)");
        }
        if (message.length > 1)
            respMsg = message[1];

        switch (respCode) {
            //----------------------------------------------------------------------------------------------------------------------------------------------
            // 정상일반파일.
            //----------------------------------------------------------------------------------------------------------------------------------------------
            case BIZ_ERROR_COMMON_FILE:     // 정상 일반 파일
            {

                bCommonFile = true;
                // Code 2007 is a success that needs no DRM, so nothing is written to disk.
                return setSuccess(CertificateStatus.SUCCESS_NEEDLESS_DRM);
            }

            //----------------------------------------------------------------------------------------------------------------------------------------------
            // 고객사측의 인증오류
            //----------------------------------------------------------------------------------------------------------------------------------------------
            case BIZ_ERROR_CUSTOM_ERROR:
            {
                // For code 3070, a blank message is replaced with a fixed text before the item is
                // marked fatal with ERROR_CERTIFICATE_CUSTOMER_ERROR.
                if (StringUtil.isBlank(respMsg))
                    respMsg = "고객사의 인증오류";
                item.setCertificateStatus(CertificateStatus.FAILED_CUSTOMER_ERROR);
                return setFatal(DownloadReason.ERROR_CERTIFICATE_CUSTOMER_ERROR, respMsg);
            }

            //----------------------------------------------------------------------------------------------------------------------------------------------
            // 기타인증오류
            default:                // 기타에러
            {
                // A parsed code of 0 is shown as -1. Otherwise the code is appended in
                // parentheses; for example, "expired" with code 3010 gives "expired (3010)".
                if (respCode == 0)
                    respCode = -1;

                String errorMessage = "";

                if (StringUtil.isBlank(respMsg))
                    errorMessage = "인증오류 (" + respCode + ")";
                else
                    errorMessage = respMsg + " (" + respCode + ")";

                switch (respCode) {
                    // Code 3060 replaces the server's message with a fixed device-not-certified
                    // text plus the code. Every other code keeps the message built above.
                    case 3060:
                        item.setCertificateStatus(CertificateStatus.FAILED_INVALID_DEVICE);
                        errorMessage = "미인증 기기: (" + respCode + ")";
                        return setFatal(DownloadReason.ERROR_CERTIFICATE, errorMessage);
                    default:
                        item.setCertificateStatus(CertificateStatus.FAILED_ETC);
                }

                return setFatal(DownloadReason.ERROR_CERTIFICATE, errorMessage);
            }
        }
    }



    private boolean setSuccess(CertificateStatus successStatus)
    {
        item.setCertificateStatus(successStatus);
        closeResource();
        return true;
    }

    /**
     * Records FAILED_ETC as the certificate status plus a fatal reason and message on the item,
     * schedules the release, and returns false so callers can return its result directly.
     */
    private boolean setFatal(DownloadReason downloadReason, String errorMessage)
    {
        item.setCertificateStatus(CertificateStatus.FAILED_ETC);
        item.setFatal(downloadReason, errorMessage);
        closeResource();
        return false;
    }


    /**
     * Unlike setFatal, this marks the item failed rather than fatal, with reason SYS_PAUSE_TIMEOUT
     * and pause status SOCKET_TIMEOUT. It is used when the response is empty or its code cannot be
     * read.
     */
    private boolean patchTimeoutError(String errorMessage)
    {
        item.setCertificateStatus(CertificateStatus.FAILED_ETC);
        item.setFailed(DownloadReason.SYS_PAUSE_TIMEOUT, errorMessage);
        item.setSysPauseStatus(SysPauseStatus.SOCKET_TIMEOUT);

        closeResource();
        return false;
    }

    private void closeResource()
    {
        // The release runs 200 ms later on the calling thread's Looper, under safeLock. Each field
        // is nulled once released, so a repeated call finds nothing left. Each writer is closed in
        // its own try, so a failure closing one does not skip the other.
        new Handler().postDelayed(() -> {
            synchronized (safeLock) {
                if (httpClient != null)
                {
                    httpClient.close();
                    httpClient = null;
                }

                if (connection != null)
                {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    connection = null;
                }

                try {
                    if ( bufferedWriter != null) {
                        bufferedWriter.close();
                        bufferedWriter = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try
                {
                    if (fileWriter != null) {
                        fileWriter.close();
                        fileWriter = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    @Override
    public void close() {
        closeResource();
    }
}
