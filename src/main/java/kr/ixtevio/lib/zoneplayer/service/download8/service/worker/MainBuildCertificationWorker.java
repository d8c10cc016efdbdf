/*
 * Issues a DRM certificate for one download, saves it under the certificate folder, then downloads
 * the content to a temporary file and encodes it into a final .mp3 or .mp4 file. download() runs
 * these steps in a fixed order and stops with false at the first failure. It checks for
 * interruption through patchInterrupted after each long step. The certificate stream is kept in
 * certificationFOS and released through closeCertificationResource on every outcome: success,
 * error, interruption or close(). The release runs 200 ms later, under safeLock.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.data.CertificateStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModRangedHttpToFileWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModWorker;

public class MainBuildCertificationWorker extends ModWorker
{
	/**
	 * Guards certificationFOS so that a delayed close and any other delayed close scheduled for
	 * the same stream never both close it.
	 */
	private final Object safeLock = new Object();
	/**
	 * Open only between makeCertificate's write and the delayed close that follows it; null means
	 * there is nothing to release.
	 */
	FileOutputStream certificationFOS = null;
	
	public MainBuildCertificationWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
	{
		super(service, serviceWorker, item);
	}
	
	@Override
	public boolean download()
	{
		if(!super.download()) return false;
		
		// Every path below is relative to this directory, and the same directory is mirrored under
		// the certificate folder.
		String s_fullDir 					= ContentFileManager.getInstance(service.getContext()).getFullDirString(rd.siteID, rd.userID, rd.courseID);
		String s_fullDirFilePath 			= ContentFileManager.getInstance(service.getContext()).getFileNameString(rd.lectureID, rd.fileName, rd.videoQuality);
		String s_tempContentsPath 			= s_fullDirFilePath + ".cert";
		String s_tempStreamingFactoryPath 	= s_fullDirFilePath + ".tmp";
		String s_finalContentsDataPath 		= s_fullDirFilePath;
		// The check matches ".mp3" anywhere in the name, so "a.mp3" and "a.mp3.bak" both end in
		// ".mp3", while "lecture.avi" ends in ".mp4".
		if(rd.fileName.contains(".mp3")) 	s_finalContentsDataPath += ".mp3";
		else 								s_finalContentsDataPath += ".mp4";
		
		// The certificate must exist before encoding, because the encoder below reads it from the
		// same mirrored path that makeCertificate writes.
		boolean isMakeCertSuccess = this.makeCertificate(s_fullDir, s_finalContentsDataPath);			
		if(!isMakeCertSuccess) return false;
		
		// Stored in whole seconds, not milliseconds.
		rd.createTime = System.currentTimeMillis() / 1000;
		if(!patchInterrupted()) return false;
		
		File outputDir = ContentFileManager.getInstance(service.getContext()).makeDirs(s_fullDir);
		
		// The unencrypted download goes to the ".tmp" sibling, never to the final path.
		File tmpFile = ContentFileManager.getInstance(service.getContext()).makeFile(outputDir, s_tempStreamingFactoryPath, true);
		if(!new ModRangedHttpToFileWorker(service, serviceWorker, item, rd.fileName, tmpFile).download()) return false;
		// The temporary file is left in place if an interruption stops the run here.
		if(!patchInterrupted()) return false;
		
		//암호화된 파일 생성 콜
		int result = mDRM.encorderToFile(
				LibZoneDRM.SAVE_CERT_FOLDER + "/zcertificate" + s_fullDir + "/" + s_finalContentsDataPath,
				s_fullDir + "/" + s_tempStreamingFactoryPath, 
				s_fullDir + "/" + s_finalContentsDataPath
			);
		// The temporary plain file is deleted on both branches; a non-zero result stops the
		// pipeline before the final path is recorded.
		if(result == 0) ContentFileManager.getInstance(service.getContext()).deleteFile(tmpFile.getPath());
		else 			{ ContentFileManager.getInstance(service.getContext()).deleteFile(tmpFile.getPath()); item.setFailed(DownloadReason.ERROR_CERTIFICATE, "파일 변환 실패"); return false; }
		// Set only after a successful encode, so later steps record the final path.
		rd.filePath = s_fullDir + "/" + s_finalContentsDataPath;
		// Reached only when the encoder returned 0 and the temporary file was deleted.
		return true;
	}
	
	/**
	 * Returns true only when the certificate string was written to disk and the SUCCESS broadcast
	 * went out; every other path returns false.
	 */
	public boolean makeCertificate(String fullDir, String s_finalContentsDataPath)
	{
		// 인증서 생성 상태 전송
		boolean isBroadCast = serviceWorker.broadcastCertificateStatus(CertificateStatus.BEGIN, "");
		if (!isBroadCast) {
			return false;
		}
					
		// The certificate is issued for the site, the user and the final content path, so it
		// matches that exact file location.
		String certificateIssuance = mDRM.makeCertificate(rd.siteID, rd.userID, fullDir + "/" + s_finalContentsDataPath);
		if(!patchInterrupted()) return false;
		
		// The interruption check runs first, so an interrupted run returns false without recording
		// a certificate error on the item.
		if (!StringUtil.isNotBlank(certificateIssuance)) {
			if (!patchInterrupted()) {
				return false;
			}
			return sendCertificateError(CertificateStatus.FAILED_MAKE_CERTIFICATE, "인증서 생성 실패");
		}
		
		// Mirrors the content directory under SAVE_CERT_FOLDER + "/zcertificate", which is the
		// prefix download() later passes to the encoder.
		File zcertificateDir = ContentFileManager.getInstance(service.getContext()).makeDirs(LibZoneDRM.SAVE_CERT_FOLDER + "/zcertificate" + fullDir);
		
		try {
			File fileName = ContentFileManager.getInstance(service.getContext()).makeFile(zcertificateDir, s_finalContentsDataPath, true);
			// The false flag truncates any certificate already stored for this path.
			certificationFOS = new FileOutputStream(fileName, false);
			// getBytes() with no argument uses the platform default charset.
			byte[] buffer = certificateIssuance.getBytes();
			certificationFOS.write(buffer);
			certificationFOS.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if (!patchInterrupted()) {
				return false;
			}
			return sendCertificateError(CertificateStatus.FAILED_SAVE_CERTIFICATE, "인증서 저장 실패");
		}
		
		// The stream stays open until the delayed close runs after the broadcast.
		return sendCertificateSuccess();
	}
	
	private boolean sendCertificateSuccess()
	{
		boolean isSuccess = serviceWorker.broadcastCertificateStatus(CertificateStatus.SUCCESS, "");
		if (!isSuccess) {
			return false;
		}
		
		return closeCertificationResource(true);
	}
	
	/**
	 * Always returns false. The item is marked failed before the broadcast, so it is recorded even
	 * if the broadcast fails.
	 */
	private boolean sendCertificateError(CertificateStatus certificateStatus, String reason)
	{
		if (reason == null) reason = "";
		item.setFailed(DownloadReason.ERROR_CERTIFICATE, reason);
		boolean isBroadCast = serviceWorker.broadcastCertificateStatus(certificateStatus, reason);
		
		if (!isBroadCast) {
			return false;
		}
		
		return closeCertificationResource(false);
	}
	
	/**
	 * Returns checkFlag unchanged and at once; the actual close happens 200 ms later.
	 */
	private boolean closeCertificationResource(boolean checkFlag)
	{
		new Handler().postDelayed(() -> {
    		synchronized (safeLock) {
    			// A second scheduled close finds null here and does nothing, so repeated calls are
    			// harmless.
    			if (certificationFOS != null) {
    				try {
    					certificationFOS.close();
    				} catch (IOException e) {
    					//ignore
    				}
    				certificationFOS = null;
    			}
    		}
    	}, 200);
		return checkFlag;
	}
	
	/**
	 * Returns false when the service worker reports that the run must stop, and also schedules the
	 * stream close; otherwise returns true.
	 */
	public boolean patchInterrupted()
	{
		if(!serviceWorker.patchCalledInterrupted()) return closeCertificationResource(false);
		return true;
	}
	
	/**
	 * Releases the certificate stream, if one is open, through the same delayed path.
	 */
	public void close()
	{
		closeCertificationResource(false);
	}
}
