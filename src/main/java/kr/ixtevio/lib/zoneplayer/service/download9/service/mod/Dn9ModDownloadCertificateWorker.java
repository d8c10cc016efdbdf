/*
 * Posts user and device details to the license service and turns the reply into either a saved
 * certificate file or a classified error. fork() fills in a default application name and the
 * request template. saveCertificateOrigin then checks inputs, sends the POST and reads the body. A
 * 200 reply is written to disk by _saveCertificateCryptoFile, while any other status has its body
 * parsed as an error code by _saveCertificateCommonFile. The HTTP client and writers live in
 * fields so close() can release them on a thread.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.mod;

import pellabex.android.solah.sys.util.CatHttp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModDownloadCertificateWorker extends Download9Mod {
	/**
	 * These are fields rather than locals so close() can release whatever a request or write left
	 * open; close() nulls each one after releasing it.
	 */
	HttpURLConnection connection = null;
	FileWriter fileWriter = null;
	BufferedWriter bufferedWriter = null;
	CatHttp httpClient = null;

	
	/**
	 * Header names for the POST in saveCertificateOrigin, which sets the first seven, one per
	 * argument.
	 */
	private static final String REQ_HEADER_CLIENT_ID = "Client-Id";
	private static final String REQ_HEADER_USER_ID = "User-Id";
	private static final String REQ_HEADER_USER_PW = "User-Pw";
	private static final String REQ_HEADER_USER_KEY = "User-Key";
	private static final String REQ_HEADER_ETCINFO = "Etcinfo";
	private static final String REQ_HEADER_DEVICE_INFO = "Device-Info";
	private static final String REQ_HEADER_APPLICATION = "Application";
	
	private static final String REQ_HEADER_AUTH_VERSION = "Auth-Version";
	private static final String REQ_HEADER_DATE_NM = "Date-Nm";
	private static final String REQ_HEADER_CERT_SQ = "Cert-Sq";
	private static final String REQ_HEADER_CERT_TIME = "Cert-Time";
	
	// 정상결과값 인증성공 (암호화 파일 받음)
	public static final int ZONEDRM_STATUS_CRYPTO_FILE = 200;
	// 비정상 결과값 인증실패, 호출실패 (일반 텍스트 파일 받음)
	public static final int ZONEDRM_STATUS_COMMON_FILE = 400;
	
	public static final int BIZ_ERROR = -4000;
//	모듈 내부에서 발생한 에러
    public static final int BIZ_ERROR_TEST						= -1000; //test모듈에 내에서 발생한 에러
    public static final int BIZ_ERROR_NO_MKDIR					= -2000; //디렉토리생성 실패
    public static final int BIZ_ERROR_NO_MKDIR_1				= -2010; //디렉토리생성 실패(1)
    public static final int BIZ_ERROR_NO_MKDIR_SecurityException= -2020; //디렉토리생성 권한이 없어 실패
    
//    네트웍연결 발생 에러
    public static final int BIZ_ERROR_NO_NETWORK			 	= -3000; 
    
//    API호출 에러
    public static final int BIZ_ERROR_CUSTOM_ERROR			 	= 3070; 
    /**
     * This code and BIZ_ERROR_CUSTOM_ERROR are the values _saveCertificateCommonFile matches
     * against the leading number of a non-200 reply.
     */
    public static final int BIZ_ERROR_COMMON_FILE			 	= 2007; 
    public static final int BIZ_ERROR_NO_INPUT_DATA			 	= 5002; 
    public static final int BIZ_ERROR_NO_RESPONSE_DATA		 	= 5012; //api 결과값이 없음
    public static final int BIZ_ERROR_NOT_SAVE_CERTIFICATION	= 5006;
	
	public Dn9ModDownloadCertificateWorker(Download9Worker worker) {
		super(worker);
	}

	public Download9Result fork(String clientID,
			String userID,
			String userPW,
			String userAuth,
			String etcInfo,
			String deviceInfo,
			String application,
			String saveFileName,
			String baseFilePath) {
		
		Download9Result res = super.fork();
		if(isFail(res)) {
			return res;
		}
		
		// A blank application descriptor is replaced by a fixed default before the request is
		// built.
		if(StringUtil.isBlank(application)) application = "android-player";

		// 파일명은 saveCertificateOrigin에서 %s 자리에 들어간다
		String url = "https://api.media-license.example/service/certificate/%s";

		// basePath is the DRM certificate folder and baseFilePath is the relative certificate
		// name; together they give the save location.
		res = saveCertificateOrigin(url, clientID, userID, userPW, userAuth, etcInfo, deviceInfo, application, saveFileName, LibZoneDRM.SAVE_CERT_FOLDER, baseFilePath);

		return res;
	}
	
	public Download9Result saveCertificateOrigin(
			String url, 
			String clientID, 
			String userID,
			String userPW,
			String userAuth,
			String etcInfo,
			String deviceInfo,
			String application,
			String saveFileName,
			String basePath,
			String baseFilePath) {
		// The checks run in this order, and the first blank value decides the message. Password,
		// key, extra info, device and application are not checked and may be sent empty.
		if(StringUtil.isBlank(url))			return error(Download9Code.E_CERTIFICATE_NO_INPUT_DATA, "apiUrl is empty");
		if(StringUtil.isBlank(saveFileName))return error(Download9Code.E_CERTIFICATE_NO_INPUT_DATA, "filename is empty");
		if(StringUtil.isBlank(clientID))	return error(Download9Code.E_CERTIFICATE_NO_INPUT_DATA, "clientId is empty");
		if(StringUtil.isBlank(userID))		return error(Download9Code.E_CERTIFICATE_NO_INPUT_DATA, "userId is empty");
		
		// For example, saveFileName "v1.mp4" fills the %s slot at the end of the template.
		String requestUrl = String.format(url, saveFileName);
		
		// The listener does nothing, and the response is read from httpClient straight after
		// post(). The code therefore relies on post() having finished the request by the time it
		// returns.
		httpClient = new CatHttp(getContext(), requestUrl, new CatHttp.OnEventListener(){
			@Override
			public void onResult(CatHttp http) {}
		})
		.setRequestHeader(REQ_HEADER_CLIENT_ID, clientID)
		.setRequestHeader(REQ_HEADER_USER_ID, userID)
		.setRequestHeader(REQ_HEADER_USER_PW, userPW)
		.setRequestHeader(REQ_HEADER_USER_KEY, userAuth)
		.setRequestHeader(REQ_HEADER_ETCINFO, etcInfo)
		.setRequestHeader(REQ_HEADER_DEVICE_INFO, deviceInfo)
		.setRequestHeader(REQ_HEADER_APPLICATION, application)
		.post();
		
		int responseCode = httpClient.getResponseCode();
		String responseData = httpClient.getResponseContents();

		// Text contents are tried first, then the raw bytes decoded with the platform default
		// charset. Only when both are blank is the reply treated as a timeout, so an empty 200
		// never reaches the save step.
		if (StringUtil.isBlank(responseData)) {
			byte[] responseBytes = httpClient.getResponseBytes();
			if (responseBytes != null && responseBytes.length > 0)
				responseData = new String(responseBytes);
			if (StringUtil.isBlank(responseData))
				return error(Download9Code.E_NETWORK_TIMEOUT, "No response data");
		}
		
		// Only exactly 200 counts as a certificate; any other status, including other 2xx codes,
		// is read as an error body.
		if(responseCode == 200) {
			return _saveCertificateCryptoFile(basePath, baseFilePath, responseData);
		} else {
			return _saveCertificateCommonFile(responseData);
		}
	}
	
	private Download9Result _saveCertificateCryptoFile(String basePath, String saveFileName, String data) {
		// 디렉터리 설정
		String certificatePath = String.format("%s/zcertificate/%s", basePath, saveFileName);
		String virtualCertificatePath = String.format("/zcertificate/%s", saveFileName);
		
		File file = new File(certificatePath);
		File certificateDir = file.getParentFile();

		// 디렉터리가 없으면 생성
		if (!certificateDir.isDirectory()) {
			boolean isMkdirs = false;
			try {
				// mkdirs returning false is reported separately from an exception, giving three
				// distinct directory failures.
				isMkdirs = certificateDir.mkdirs();
			} catch ( SecurityException e ) {
				e.printStackTrace();
				return error(Download9Code.FATAL_SECURITY_EXCEPTION, "폴더생성실패(SecurityException)");
			} catch ( Exception e ) {
				e.printStackTrace();
				return error(Download9Code.FATAL_FAILED_MKDIR, "폴더생성실패(1)");
			}
			
			if ( !isMkdirs )
				return error(Download9Code.FATAL_FAILED_MKDIR, "폴더생성실패(2)");
		}

		// 파일이 이미 있으면 삭제
		if (file.isFile()) {
			try {
				// Delete failures are only logged, since FileWriter below truncates the file
				// anyway.
				file.delete();
			} catch(SecurityException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// 생성
		try {
			// The writers stay open after this method returns; close() releases them.
			fileWriter = new FileWriter(certificatePath);
			bufferedWriter = new BufferedWriter(fileWriter);

			bufferedWriter.write(data);
			bufferedWriter.flush();

		} catch ( IOException e ) {
			e.printStackTrace();
			return error(Download9Code.FATAL_NO_SAVE_CERTIFICATION, "인증서 저장 실패");
		}
		
		// Success returns cryptoFile() rather than ok().
		return Download9Result.cryptoFile();
	}
	
	private Download9Result _saveCertificateCommonFile(String data) {
		// The body is split at the first space into a numeric code and an optional message, e.g.
		// "3070 bad key" gives 3070 and "bad key". A body of " x" leaves an empty code and fails
		// at the next check.
		String[] temp = data.split(" ", 2);
		
		if (StringUtil.isBlank(temp[0]))
			return error(Download9Code.E_NETWORK_TIMEOUT, "No response error code data");
		
		int errorCode = 0;
		try {
			// A non-numeric code such as "abc" is reported as a timeout, just like a missing one.
			errorCode = Integer.parseInt(temp[0]);
		} catch ( Exception e ) {
			e.printStackTrace();
			return error(Download9Code.E_NETWORK_TIMEOUT, "No response error code data(1)");
		}
		
		String errorMessage = "";
		if (temp.length > 1) {
			errorMessage = temp[1];
		}
		
		switch ( errorCode ) {
		// No error is built here; the reply is passed on as commonFile().
		case BIZ_ERROR_COMMON_FILE:
			// 공통오류에 대한 에러메시지는 따로 생성하지 않는다. api에서 넘겨준 응답값을 이용한다.
			return Download9Result.commonFile();
			
		// The server's message is used, or a fixed fallback when it sent none.
		case BIZ_ERROR_CUSTOM_ERROR:
			if (StringUtil.isBlank(errorMessage))
				errorMessage = "고객사의 인증오류";
			return error(Download9Code.E_CERTIFICATE_CUSTOMER_ERROR, errorMessage);
			
		default:
			// A code of 0 is shown as -1, e.g. body "0" yields a default message ending "(-1)",
			// and "5002 bad" yields "bad (5002)".
			if (errorCode == 0) {
				errorCode = -1;
			}
			
			if ( StringUtil.isBlank(errorMessage) ) {
				errorMessage = "인증오류 (" + errorCode + ")";
			} else {
				errorMessage = errorMessage + " (" + errorCode + ")";
			}
			
			// Code 3060 gets its own result code and a fixed message that leaves out the server
			// text.
			if ( errorCode == 3060 ) {
				return error(Download9Code.E_CERTIFICATE_AUTH_DEVICE, "미인증 기기: (" + errorCode + ")");
			} else {
				return error(Download9Code.E_CERTIFICATE, errorMessage);
			}
		}
	}

	@Override
	public void close() {
		// Each resource is closed only if non-null and then nulled, so a second close() finds
		// nothing left to release.
		thread(new WorkRunnable() {
			@Override
			public void run() {
				if (httpClient != null) {
					httpClient.close();
					httpClient = null;
				}
				
				if(connection != null) {
					try {
						connection.disconnect();
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					connection = null;
				}
				
				try{
					if(bufferedWriter != null) {
						// Closing the BufferedWriter also closes the wrapped FileWriter, so the
						// later fileWriter.close() acts on an already closed writer.
						bufferedWriter.close();
						bufferedWriter = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				try{
					if(fileWriter != null) {
						fileWriter.close();
						fileWriter = null;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
