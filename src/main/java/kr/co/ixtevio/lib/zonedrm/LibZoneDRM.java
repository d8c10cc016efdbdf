/*
 * Java front end to the native zonedrm library, which the constructor loads only once behind a
 * static flag before recording the app's files directory as the certificate save folder. Most
 * methods forward straight to native calls. Certificates can be downloaded natively
 * (saveCertificate, returning an int) or in Java through DownloadCertificate (saveCertificate2,
 * returning a CertificateError). Both use the fixed API URI and the static save folder. To read a
 * certificate, a load call first fills native state that argument-free getters then read, and a
 * local HTTP server is started and stopped through static flags shared by all instances.
 */
package kr.co.ixtevio.lib.zonedrm;

import android.content.Context;
import android.util.Log;

import kr.ixtevio.lib.util.StringUtil;

public class LibZoneDRM {
	/**
	 * Static, so the server state is shared by every instance; a status of -1 means startHttpd has
	 * not run.
	 */
	private static boolean HTTPD_STARTED = false;
	private static int HTTPD_STATUS = -1;
	/**
	 * Read by the constructor to gate most load logs and to set native debug output.
	 */
	public static boolean IS_DEBUG = true;
	public static boolean LOAD_CERTIFICATE_SO  = false;
	/**
	 * Null until the first instance is built, then overwritten by each constructor with the files
	 * directory; every certificate call passes it as the save folder.
	 */
	public static String SAVE_CERT_FOLDER = null;
	public final static String APPLICATION = "android-player";
	/**
	 * Its %s receives the filename in DownloadCertificate; the native saver gets the template
	 * unchanged.
	 */
	public final static String CERT_API_URI = "http://cert-api.example:80/service/certificate/%s";
	private static final String TAG = "DRMLIB/ZONEDRM";
	private Context context;

	public LibZoneDRM(Context context)
	{
		this.context = context;

		// A failed load ends the whole process with exit status 1 instead of throwing, so an
		// instance exists only once the library is loaded.
		if (!LOAD_CERTIFICATE_SO) {
			try {
				System.loadLibrary("zonedrm");
				if (IS_DEBUG) Log.v(TAG,"load zonedrm library: OK");
				LOAD_CERTIFICATE_SO = true;
			} catch (UnsatisfiedLinkError e) {
				if (IS_DEBUG) Log.e(TAG,"Can't load zonedrm library: "+e);
				System.exit(1);
			} catch (SecurityException e) {
				if (IS_DEBUG) Log.e(TAG, "Encountered a security issue when loading zonedrm library: " + e);
				System.exit(1);
			} catch (Exception e) {
				// Unlike the two catches above, this one logs even when IS_DEBUG is false.
				Log.e(TAG,"issue when loading zonedrm library: " + e);
				System.exit(1);
			}
		}
		SAVE_CERT_FOLDER = context.getFilesDir().toString();
		// Changing IS_DEBUG later reaches native code only through another construction or an
		// explicit setDebug call.
		setDebug(IS_DEBUG);
	}

	public void setDebug(boolean enable)
	{
		if(enable) this.nativeSetDebug( 1 );
		else this.nativeSetDebug( 0 );
	}
	public String lastErrorMessage()
	{
		return this.nativeLastErrorMessage();
	}
	public void setCertificateRoot(String root)
	{
		this.nativeSetCertificateRoot(root);
	}

	/**
	 * Native download; returns the native status code and always sends APPLICATION as the
	 * application name.
	 */
	public int saveCertificate(
		String clientid, String userid, String userpw, String userkey,
		String etcinfo, String deviceinfo, String filename, String certfile
	) {
		return this.nativeSaveCertificate(CERT_API_URI, clientid, userid, userpw, userkey,
				etcinfo, deviceinfo, APPLICATION, filename, SAVE_CERT_FOLDER, certfile);
	}
	/**
	 * Java download through a fresh DownloadCertificate, so its crypto/common flags are discarded;
	 * returns null on success, otherwise a CertificateError.
	 */
	public CertificateError saveCertificate2(
			String clientid, String userid, String userpw, String userkey,
			String etcinfo, String deviceinfo, String filename, String certfile
	) {
		DownloadCertificate downloadCertificate = new DownloadCertificate(this.context);
		return downloadCertificate.saveCertificate(CERT_API_URI, clientid, userid, userpw, userkey,
				etcinfo, deviceinfo, APPLICATION, filename, SAVE_CERT_FOLDER, certfile);
	}

	public int saveCertificate(
			String clientid, String userid, String userpw, String userkey,
			String etcinfo, String deviceinfo, String application, String filename, String certfile
	) {
		// A blank application falls back to APPLICATION, matching the shorter overload.
		if(StringUtil.isBlank(application)) application = APPLICATION;
		return this.nativeSaveCertificate(CERT_API_URI, clientid, userid, userpw, userkey,
				etcinfo, deviceinfo, application, filename, SAVE_CERT_FOLDER, certfile);
	}
	public CertificateError saveCertificate2(
			String clientid, String userid, String userpw, String userkey,
			String etcinfo, String deviceinfo, String application, String filename, String certfile
	) {
		if(StringUtil.isBlank(application)) application = APPLICATION;
		DownloadCertificate downloadCertificate = new DownloadCertificate(this.context);
		return downloadCertificate.saveCertificate(CERT_API_URI, clientid, userid, userpw, userkey,
				etcinfo, deviceinfo, application, filename, SAVE_CERT_FOLDER, certfile);
	}

	/**
	 * The getters take no arguments, so they read what this load placed in native state; any
	 * nonzero load result returns null instead of a partly filled info.
	 */
	public CertificateInfo getLocalCertificate(String certfile)
	{
		CertificateInfo info = new CertificateInfo();
		int result	= this.nativeLoadCertificate(certfile, SAVE_CERT_FOLDER);
		if(result==0){
			info.createDate 		= this.nativeGetCreateDate();
			info.accessWay1 		= this.nativeGetAccessWay1();
			info.accessWay2 		= this.nativeGetAccessWay2();
			info.accessWay3 		= this.nativeGetAccessWay3();
			info.accessWay4 		= this.nativeGetAccessWay4();
			info.startDate			= this.nativeGetStartDate();
			info.endDate			= this.nativeGetEndDate();
			info.maxPlayCount 		= this.nativeGetMaxPlayCount();
			info.curPlayCount 		= this.nativeGetCurPlayCount();
			return info;
		}
		return null;
	}

	/**
	 * A nonzero native status leaves HTTPD_STARTED false so the next call tries again; after
	 * success, later calls return the cached 0 without starting again, whatever root they pass.
	 */
	public int startHttpd(String root)
	{
		if(!HTTPD_STARTED){
			HTTPD_STATUS = this.nativeStartHttpd(root, SAVE_CERT_FOLDER);
			HTTPD_STARTED = (HTTPD_STATUS == 0);
			return HTTPD_STATUS;
		}
		return HTTPD_STATUS;
	}
	/**
	 * The flag is cleared before the native stop, so a nonzero stop result still counts as
	 * stopped; returns 0 with no native call when not started.
	 */
	public int stopHttpd()
	{
		if(HTTPD_STARTED){
			HTTPD_STARTED = false;
			return this.nativeStopHttpd();
		}
		return 0;
	}
	public int getPort()
	{
		return this.nativeGetPort();
	}

	public void setCertificateGlobalFile(String certfile)
	{
		this.nativeSetCertificateGlobalFile(certfile);
	}
	/**
	 * Same as getLocalCertificate, but loads by certfile alone with no save folder.
	 */
	public CertificateInfo getGlobalCertificate(String certfile)
	{
		CertificateInfo info = new CertificateInfo();
		int result	= this.nativeLoadGlobalCertificate(certfile);
		if(result==0){
			info.createDate 		= this.nativeGetCreateDate();
			info.accessWay1 		= this.nativeGetAccessWay1();
			info.accessWay2 		= this.nativeGetAccessWay2();
			info.accessWay3 		= this.nativeGetAccessWay3();
			info.accessWay4 		= this.nativeGetAccessWay4();
			info.startDate			= this.nativeGetStartDate();
			info.endDate			= this.nativeGetEndDate();
			info.maxPlayCount 		= this.nativeGetMaxPlayCount();
			info.curPlayCount 		= this.nativeGetCurPlayCount();
			return info;
		}
		return null;
	}

	public int encorderOpen()
	{
		return this.nativeEncorderOpen();
	}
	public int encorderClose()
	{
		return this.nativeEncorderClose();
	}
	public byte[] encorderEncode(byte[] data, long block_no)
	{
		return this.nativeEncorderEncode(data, block_no);
	}
	public int encorderToFile(String file_orig, String file_enc, String certfile)
	{
		return this.nativeEncorderToFile(file_orig, file_enc, certfile);
	}
	/**
	 * Always passes 3 as the crypto argument.
	 */
	public String makeCertificate(String amid, String contentkey, String cert)
	{
		return this.nativeMakeCertificate(3, amid, contentkey, cert);
	}

	/**
	 * These are bound in the zonedrm library, which the constructor loads before any instance
	 * method can be called.
	 */
	private native int nativeSaveCertificate(String certApiUri, String clientid, String userid, String userpw, String userkey,
										 String etcinfo, String deviceinfo, String application, String filename, String f_save, String f_save_cert);
	private native void nativeSetDebug( int debug );
	private native void nativeSetCertificateRoot(String root);
	private native String nativeLastErrorMessage();

	private native int nativeGetPort();
	private native int nativeStartHttpd(String root, String saveFolderCert);
	private native int nativeStopHttpd();

	private native int nativeLoadCertificate(String certfile, String saveFolder);
	private native int nativeGetAccessWay1();
	private native int nativeGetAccessWay2();
	private native int nativeGetAccessWay3();
	private native int nativeGetAccessWay4();
	private native long nativeGetCreateDate();
	private native long nativeGetStartDate();
	private native long nativeGetEndDate();
	private native long nativeGetMaxPlayCount();
	private native long nativeGetCurPlayCount();

	private native void nativeSetCertificateGlobalFile(String certfile);
	private native int nativeLoadGlobalCertificate(String certfile);
	private native int nativeEncorderOpen();
	private native int nativeEncorderClose();
	private native byte[] nativeEncorderEncode(byte[] data, long block_no);
	private native int nativeEncorderToFile(String file_orig, String file_enc, String certfile);
	private native String nativeMakeCertificate(int crypto, String amid, String contentkey, String cert);
}
