/*
 * Stand-in for the DRM engine libzonedrm (the native library behind LibZoneDRM), for the start and
 * the tests under Robolectric: a shadow implementing each native method of LibZoneDRM in plain Java.
 * Robolectric is set up with instrumentedPackages=kr.co.ixtevio.lib.zonedrm and
 * shadows=kr.co.ixtevio.lib.zonedrm.ShadowLibZoneDRM (src/test/resources/robolectric.properties).
 * Plain: nothing is encrypted. A local certificate is a text made from the inputs of
 * makeCertificate, and loading a certificate reads such a text back. The local httpd only takes a
 * free port and serves nothing. The certificate (licence) servers are not stood in: the native
 * saveCertificate reaches no server and reports no network.
 */
package kr.co.ixtevio.lib.zonedrm;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(value = LibZoneDRM.class, isInAndroidSdk = false)
@DoNotInstrument
public class ShadowLibZoneDRM {
	private static final String TAG = "DRMLIB/ZONEDRM-STANDIN";
	/** First line of every certificate this engine makes. */
	private static final String CERTIFICATE_HEADER = "ZONEDRM-CERTIFICATE";

	// The native library keeps one state per process, whichever LibZoneDRM object calls it.
	private static boolean sDebug;
	private static String sLastErrorMessage = "";
	private static int sPort;
	private static boolean sEncoderOpen;

	// fields of the certificate loaded last
	private static long sCreateDate, sStartDate, sEndDate, sMaxPlayCount, sCurPlayCount;
	private static int sAccessWay1, sAccessWay2, sAccessWay3, sAccessWay4;

	@Implementation
	protected int nativeSaveCertificate(String certApiUri, String clientid, String userid, String userpw, String userkey,
			String etcinfo, String deviceinfo, String application, String filename, String f_save, String f_save_cert) {
		// The licence server has no stand-in, so it is never reached.
		return fail(DownloadCertificate.BIZ_ERROR_NO_NETWORK, "certificate server not reachable: " + certApiUri);
	}

	@Implementation
	protected void nativeSetDebug(int debug) {
		sDebug = debug != 0;
	}

	@Implementation
	protected void nativeSetCertificateRoot(String root) {
		log("certificate root " + root);
	}

	@Implementation
	protected String nativeLastErrorMessage() {
		return sLastErrorMessage;
	}

	@Implementation
	protected int nativeGetPort() {
		return sPort;
	}

	/** Takes a free local port and answers 0; nothing is served on it. */
	@Implementation
	protected int nativeStartHttpd(String root, String saveFolderCert) {
		try (ServerSocket socket = new ServerSocket(0)) {
			sPort = socket.getLocalPort();
		} catch (IOException e) {
			return fail(-1, "httpd: no free port: " + e);
		}
		log("httpd on port " + sPort + ", root " + root + ", certificates " + saveFolderCert);
		return 0;
	}

	@Implementation
	protected int nativeStopHttpd() {
		log("httpd stopped, port " + sPort);
		sPort = 0;
		return 0;
	}

	/** Loads the certificate of content file certfile, kept at saveFolder/zcertificate/certfile. */
	@Implementation
	protected int nativeLoadCertificate(String certfile, String saveFolder) {
		return loadCertificate(new File(saveFolder + "/zcertificate/" + certfile));
	}

	@Implementation
	protected int nativeGetAccessWay1() {
		return sAccessWay1;
	}

	@Implementation
	protected int nativeGetAccessWay2() {
		return sAccessWay2;
	}

	@Implementation
	protected int nativeGetAccessWay3() {
		return sAccessWay3;
	}

	@Implementation
	protected int nativeGetAccessWay4() {
		return sAccessWay4;
	}

	@Implementation
	protected long nativeGetCreateDate() {
		return sCreateDate;
	}

	@Implementation
	protected long nativeGetStartDate() {
		return sStartDate;
	}

	@Implementation
	protected long nativeGetEndDate() {
		return sEndDate;
	}

	@Implementation
	protected long nativeGetMaxPlayCount() {
		return sMaxPlayCount;
	}

	@Implementation
	protected long nativeGetCurPlayCount() {
		return sCurPlayCount;
	}

	@Implementation
	protected void nativeSetCertificateGlobalFile(String certfile) {
		log("global certificate " + certfile);
	}

	/** Loads the certificate file at the path given. */
	@Implementation
	protected int nativeLoadGlobalCertificate(String certfile) {
		return loadCertificate(new File(certfile));
	}

	@Implementation
	protected int nativeEncorderOpen() {
		sEncoderOpen = true;
		return 0;
	}

	@Implementation
	protected int nativeEncorderClose() {
		sEncoderOpen = false;
		return 0;
	}

	/** Plain: the block comes back as it is. */
	@Implementation
	protected byte[] nativeEncorderEncode(byte[] data, long block_no) {
		if (!sEncoderOpen) {
			fail(-1, "encoder not open");
			return null;
		}
		return data == null ? null : data.clone();
	}

	/**
	 * Writes outFile from plainFile (a copy: nothing is encrypted) once the certificate certFile
	 * loads. The wrapper names the parameters (file_orig, file_enc, certfile), but every caller
	 * passes the certificate, the plain input and the output, in that order.
	 */
	@Implementation
	protected int nativeEncorderToFile(String certFile, String plainFile, String outFile) {
		int ret = loadCertificate(new File(certFile));
		if (ret != 0) {
			return ret;
		}
		try {
			Files.copy(new File(plainFile).toPath(), new File(outFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return fail(-1, "encode " + plainFile + " -> " + outFile + ": " + e);
		}
		log("encoded " + plainFile + " -> " + outFile);
		return 0;
	}

	/**
	 * The certificate text: a header line, then key=value lines with the inputs and the terms
	 * (created and starting now, in seconds; no end date, no play limit, no access restriction).
	 */
	@Implementation
	protected String nativeMakeCertificate(int crypto, String amid, String contentkey, String cert) {
		long now = System.currentTimeMillis() / 1000;
		return CERTIFICATE_HEADER + "\n"
				+ "crypto=" + crypto + "\n"
				+ "amid=" + amid + "\n"
				+ "content-key=" + contentkey + "\n"
				+ "cert=" + cert + "\n"
				+ "create-date=" + now + "\n"
				+ "access-way1=0\n"
				+ "access-way2=0\n"
				+ "access-way3=0\n"
				+ "access-way4=0\n"
				+ "start-date=" + now + "\n"
				+ "end-date=0\n"
				+ "max-play-count=0\n"
				+ "cur-play-count=0\n";
	}

	/** Reads back a certificate made by nativeMakeCertificate into the loaded fields: 0, or -1. */
	private static int loadCertificate(File file) {
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return fail(-1, "certificate not readable: " + file + ": " + e);
		}
		String[] lines = text.split("\n");
		if (lines.length == 0 || !CERTIFICATE_HEADER.equals(lines[0].trim())) {
			return fail(-1, "not a certificate: " + file);
		}
		long createDate = 0, startDate = 0, endDate = 0, maxPlayCount = 0, curPlayCount = 0;
		int accessWay1 = 0, accessWay2 = 0, accessWay3 = 0, accessWay4 = 0;
		try {
			for (int i = 1; i < lines.length; i++) {
				int eq = lines[i].indexOf('=');
				if (eq < 0) {
					continue;
				}
				String key = lines[i].substring(0, eq);
				String value = lines[i].substring(eq + 1).trim();
				switch (key) {
					case "create-date": createDate = Long.parseLong(value); break;
					case "access-way1": accessWay1 = Integer.parseInt(value); break;
					case "access-way2": accessWay2 = Integer.parseInt(value); break;
					case "access-way3": accessWay3 = Integer.parseInt(value); break;
					case "access-way4": accessWay4 = Integer.parseInt(value); break;
					case "start-date": startDate = Long.parseLong(value); break;
					case "end-date": endDate = Long.parseLong(value); break;
					case "max-play-count": maxPlayCount = Long.parseLong(value); break;
					case "cur-play-count": curPlayCount = Long.parseLong(value); break;
					default: break;
				}
			}
		} catch (NumberFormatException e) {
			return fail(-1, "bad certificate: " + file + ": " + e.getMessage());
		}
		sCreateDate = createDate;
		sAccessWay1 = accessWay1;
		sAccessWay2 = accessWay2;
		sAccessWay3 = accessWay3;
		sAccessWay4 = accessWay4;
		sStartDate = startDate;
		sEndDate = endDate;
		sMaxPlayCount = maxPlayCount;
		sCurPlayCount = curPlayCount;
		log("certificate loaded " + file);
		return 0;
	}

	private static int fail(int code, String message) {
		sLastErrorMessage = message;
		log("error " + code + ": " + message);
		return code;
	}

	private static void log(String message) {
		if (sDebug) {
			Log.d(TAG, message);
		}
	}
}
