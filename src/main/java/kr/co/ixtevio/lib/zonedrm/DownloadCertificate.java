/*
 * Posts credentials as request headers to a certificate API URL built from a format string and a
 * filename, then acts on the HTTP status. When the status is exactly 200 the body is written
 * unchanged as a certificate file under a zcertificate folder; any other status has its body
 * parsed as a "code message" line and turned into a CertificateError. saveCertificate returns null
 * when the file was written and a CertificateError otherwise. It also sets instance flags that
 * isCryptoFile and isCommonFile report afterward, so those are meaningful only after a call.
 */
package kr.co.ixtevio.lib.zonedrm;

import android.content.Context;

import pellabex.android.solah.sys.util.CatHttp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import kr.ixtevio.lib.util.StringUtil;

public class DownloadCertificate{
	/**
	 * 2007 and 3070 are matched against the numeric code at the start of a non-200 reply; the 5xxx
	 * codes are also returned by this class for local failures.
	 */
	public static final int BIZ_ERROR_COMMON_FILE = 2007;							// 인증서 문제
	public static final int BIZ_ERROR_CUSTOM_ERROR = 3070;							// 비즈니스 에러
	public static final int BIZ_ERROR_NO_INPUT_DATA = 5002;							// 데이터 입력오류
	public static final int BIZ_ERROR_NO_RESPONSE_DATA = 5012;						// 서버응답 없음
	public static final int BIZ_ERROR_NOT_SAVE_CERTIFICATION = 5006;				// 인증서 저장 실패
	public static final int BIZ_ERROR_TEST = -1000;

	/**
	 * Negative codes tell apart the folder-creation failures: mkdirs returning false gives -2010,
	 * a SecurityException gives -2020, and any other exception gives -2000.
	 */
	public static final int BIZ_ERROR_NO_MKDIR = -2000;				// 폴더생성 오류(1)
	public static final int BIZ_ERROR_NO_MKDIR_1 = -2010;			// 폴더생성 오류(2)
	public static final int BIZ_ERROR_NO_MKDIR_SecurityException = -2020;			// 폴더생성 오류(SecurityException)

	public static final int BIZ_ERROR_NO_NETWORK = -3000;			// 네트웍 연결 안됨.

	public static final int ZONEDRM_STATUS_CRYPTO_FILE = 200;
	public static final int ZONEDRM_STATUS_COMMON_FILE = 400;

    /**
     * Header names under which saveCertificate sends its credential, device and application
     * arguments.
     */
    private static final String REQ_HEADER_CLIENT_ID		= "Client-Id";
    private static final String REQ_HEADER_USER_ID		= "User-Id";
    private static final String REQ_HEADER_USER_PW		= "User-Pw";
    private static final String REQ_HEADER_USER_KEY		= "User-Key";
    private static final String REQ_HEADER_ETCINFO		= "Etcinfo";
    private static final String REQ_HEADER_CERT_SQ		= "Cert-Sq";
    private static final String REQ_HEADER_CERT_TIME		= "Cert-Time";
    private static final String REQ_HEADER_AUTH_VERSION	= "Auth-Version";
    private static final String REQ_HEADER_DATE_NM		= "Date-Nm";
    private static final String REQ_HEADER_DEVICE_INFO	= "Device-Info";
    private static final String REQ_HEADER_APPLICATION	= "Application";

    private Context 		context;
    /**
     * Status of the last post; it decides whether the body is stored as a certificate or parsed as
     * an error line.
     */
    private int				httpStatus;
	/**
	 * These flags are cleared only by the constructor, so a reused instance keeps values from
	 * earlier calls.
	 */
	private boolean bCryptoFile = false;
	private boolean bCommonFile = false;
	private String	contents	= null;

    public DownloadCertificate(Context context){
    	this.context = context;
    	this.httpStatus = 0;
    	this.bCryptoFile = false;
    	this.bCommonFile = false;
    	this.contents = null;
    }

	/**
	 * Checks the API URI, filename, clientId and userId in that order and reports the first blank
	 * one as 5002. userPw, userKey, etcInfo, deviceInfo and application are sent as given, even
	 * when blank.
	 */
	public CertificateError saveCertificate(final String certApiUri,
			String clientId, String userId, String userPw, String userKey, String etcInfo, String deviceInfo,
			String application,
			String filename, String f_save, String f_save_cert)
	{
		if (StringUtil.isBlank(certApiUri)) {
			return new CertificateError(BIZ_ERROR_NO_INPUT_DATA, 0, "apiUrl is empty");
		}

		if (StringUtil.isBlank(filename)) {
			return new CertificateError(BIZ_ERROR_NO_INPUT_DATA, 0, "filename is empty");
		}

		if (StringUtil.isBlank(clientId)) {
			return new CertificateError(BIZ_ERROR_NO_INPUT_DATA, 0, "clientId is empty");
		}

		if (StringUtil.isBlank(userId)) {
			return new CertificateError(BIZ_ERROR_NO_INPUT_DATA, 0, "userId is empty");
		}

		// certApiUri is a format template whose %s receives the filename, e.g.
		// ".../certificate/%s" with "abc" gives ".../certificate/abc"; any other % sequence in the
		// URI is read as a format specifier too.
		String url = String.format(certApiUri, filename);

		// The listener is empty, so the outcome is taken only from the response getters read
		// straight after post().
		CatHttp catHttp = new CatHttp(this.context, url, new CatHttp.OnEventListener(){
			@Override
			public void onResult(CatHttp catHttp){}
			}).
				setRequestHeader(REQ_HEADER_CLIENT_ID,      clientId).
				setRequestHeader(REQ_HEADER_USER_ID,        userId).
				setRequestHeader(REQ_HEADER_USER_PW,        userPw).
				setRequestHeader(REQ_HEADER_USER_KEY,       userKey).
				setRequestHeader(REQ_HEADER_ETCINFO,        etcInfo).
				setRequestHeader(REQ_HEADER_DEVICE_INFO,    deviceInfo).
				setRequestHeader(REQ_HEADER_APPLICATION,    application).
				post();

		this.httpStatus = catHttp.getResponseCode();

		String	responseString	= catHttp.getResponseContents();
		// A blank text body falls back to the raw bytes, decoded with the platform default
		// charset. Only when both are blank is 5012 returned, whatever the status.
		if(StringUtil.isBlank(responseString)) {
			byte[] responseBytes = catHttp.getResponseBytes();
			if(responseBytes!=null && responseBytes.length>0){
				responseString = new String(responseBytes);
			}
			if(StringUtil.isBlank(responseString)) {
				return new CertificateError(BIZ_ERROR_NO_RESPONSE_DATA, 0, "No response data");
			}
		}

		// Only exactly 200 counts as a certificate; any other status, including other 2xx codes,
		// goes to the error-line parser.
		if(this.httpStatus==200){		// 인증서로 수신
			return _saveCertificateCryptoFile(f_save, f_save_cert, responseString);
		}

		return _saveCertificateCommonFile(responseString);
	}

	/**
	 * Writes the body to "<f_save>/zcertificate/<f_save_cert>", creating folders as needed and
	 * replacing any existing file; returns null on success.
	 */
	private CertificateError _saveCertificateCryptoFile(final String f_save, final String f_save_cert, final String responseString)
	{
		BufferedWriter bw = null;
		String f_cert = "";
		FileWriter fw = null;

		boolean bIsSuccess = false;
		// Both values are set before any I/O, so isCryptoFile reports true even when folder
		// creation or the write then fails.
		this.bCryptoFile = true;
		this.contents = responseString;
		f_cert = String.format("%s/zcertificate/%s", f_save, f_save_cert);
		String certFileName = String.format("/zcertificate/%s", f_save_cert);

		File fileCheck = new File(f_cert);
		File dir = fileCheck.getParentFile();
		if(!dir.isDirectory()){
			try{
				// mkdirs also creates missing parent folders.
				if(!dir.mkdirs()){
					return new CertificateError(BIZ_ERROR_NO_MKDIR_1, 0, "폴더생성실패(2)");
				}
			} catch(SecurityException se){
				se.printStackTrace();
				return new CertificateError(BIZ_ERROR_NO_MKDIR_SecurityException, 0, "폴더생성실패(SecurityException)");
			} catch (Exception ex) {
				ex.printStackTrace();
				return new CertificateError(BIZ_ERROR_NO_MKDIR, 0, "폴더생성실패(1)");
			}
		}

		// 기존 파일 삭제를 합니다.
		if (fileCheck.isFile()) {
			// The delete result is not checked; FileWriter below opens the file in overwrite mode,
			// so old contents are truncated anyway.
			try {
				fileCheck.delete();
			} catch (SecurityException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Returning null inside the try still runs finally, so the writers are closed, which
		// flushes the buffered text, before the caller sees success.
		try{
			fw = new FileWriter(f_cert);
			bw = new BufferedWriter(fw);
			bw.write(responseString);
			bIsSuccess = true;
			return null;	// 결과 리턴.

		} catch(IOException e){
			e.printStackTrace();
		} finally {
			if(bw!=null){
				// Closing bw also closes fw, so the second close has nothing left to do.
				try{bw.close();} catch(Exception e){e.printStackTrace();}
			}
			if(fw!=null){
				try{fw.close();} catch(Exception e){e.printStackTrace();}
			}
		}

		// Reached only after the write threw IOException, since the success path returns inside
		// the try; the partial file is removed and 5006 returned.
		if(!bIsSuccess){
			// 저장에 실패한 파일을 삭제합니다.
			File file = new File(f_cert);
			if (file.isFile()) {
				try {
					file.delete();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return new CertificateError(BIZ_ERROR_NOT_SAVE_CERTIFICATION, 0, "인증서 저장 실패");
		}

		return null;	// 결과 리턴.
	}

	/**
	 * Parses the body as "<code> <message>", splitting at the first space only so the message may
	 * contain spaces. The result is a CertificateError whose business code is never zero.
	 */
	private CertificateError _saveCertificateCommonFile(final String responseString)
	{
		// error code	성공코드,	오류메세지(한국어)
		String[]	responseStringArray = responseString.split(" ", 2);
		// E.g. "2007 Certificate expired" splits into "2007" and "Certificate expired"; a body
		// that starts with a space gives a blank first part and this error.
		if(StringUtil.isBlank(responseStringArray[0])) {
			return new CertificateError(BIZ_ERROR_NO_RESPONSE_DATA, 0, "No response error code data");
		}
		int	responseCode = 0;
		try{
			// parseInt rejects any extra characters, e.g. a body of "2007\n" with no space fails
			// here and yields 5012.
			responseCode = Integer.parseInt(responseStringArray[0]);					// response code 값
		} catch (Exception ex) {
			ex.printStackTrace();
			return new CertificateError(BIZ_ERROR_NO_RESPONSE_DATA, 0, "No response error code data");
		}
		// A body with no space leaves the message empty.
		String	errMsg = (responseStringArray.length>1) ? responseStringArray[1] : "";	// 오류메시지 값

       	switch (responseCode)
		{
	    	case BIZ_ERROR_COMMON_FILE:
	    		// Only this code sets bCommonFile, and its message is passed on even when empty.
	    		this.bCommonFile = true;
       			return new CertificateError(BIZ_ERROR_COMMON_FILE, 0, "" + errMsg);
			case BIZ_ERROR_CUSTOM_ERROR:
				if(StringUtil.isBlank(errMsg)){
					errMsg = "고객사의 인증오류";
				}
				return new CertificateError(BIZ_ERROR_CUSTOM_ERROR, 0, errMsg);
				default:
			if(StringUtil.isBlank(errMsg)){
				  errMsg = "인증오류";
			  }
			// A code of 0 would make isError false, so it becomes -1, e.g. "0 ok" yields code -1
			// with message "ok".
			if(responseCode==0) responseCode = -1;
		}

		// Codes not matched above, e.g. "5006 save failed", are returned unchanged as the business
		// code.
		return new CertificateError(responseCode, 0, errMsg);
	}

	/**
	 * True once a 200 reply reached the file-saving step, even if the save then failed.
	 */
	public boolean isCryptoFile()
	{
		return this.bCryptoFile;
	}

	/**
	 * True only after a reply coded 2007.
	 */
	public boolean isCommonFile()
	{
		return this.bCommonFile;
	}
}
