/*
 * Creates a DRM certificate for a lecture file, downloads the raw media, then has the DRM library
 * encode it into the final playable file. fork() first has mDRM produce a certificate string and
 * writes it under SAVE_CERT_FOLDER/zcertificate, mirroring the content sub-directory and named
 * like the final media file. It then downloads to a .tmp file and encodes that with the
 * certificate into the .mp3 or .mp4 file. Finally it records rd.filePath and deletes the temporary
 * file. Stop requests are checked between stages, so a cancelled job returns before the next
 * costly step.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.mod.Dn9ModRangedHttpToFileWorker;

public class Dn9MainBuildCertificationWorker extends Download9Mod {

	/**
	 * Left open by makeCertificate after writing; only close() releases it and sets it back to
	 * null.
	 */
	FileOutputStream certificationFOS = null;
	
	public Dn9MainBuildCertificationWorker(Download9Worker worker) {
		super(worker);
	}
	
	@Override
	public Download9Result fork() {
		Download9Result res = super.fork();
		if (isFail(res))
			return res;
		
		String subDirectoryPath = ContentFileManager.getInstance(getContext()).getFullDirString(rd.siteID, rd.userID, rd.courseID);
		String realFile = ContentFileManager.getInstance(getContext()).getFileNameString(rd.lectureID, rd.fileName, rd.videoQuality);
		String certFileName = realFile + ".cert";
		String oldFileName = realFile + ".tmp";
		// The extension depends on whether the name contains ".mp3" anywhere, e.g. "x.mp3" gives
		// realFile + ".mp3" and every other name gives ".mp4".
		String realFileName = rd.fileName.contains(".mp3") ? realFile + ".mp3" : realFile + ".mp4";
		
		// The certificate has to exist before encoding, because encorderToFile reads it from the
		// same path makeCertificate writes to.
		res = makeCertificate(subDirectoryPath, realFileName);
		
		if (isFail(res))
			return res;
		
		// Creation time is kept in whole seconds, e.g. 5,999 ms becomes 5.
		rd.createTime = System.currentTimeMillis() / 1000L;
		
		res = isStopped();
		if (isFail(res))
			return res;
		
		//폴더확인하기
		File workDir = ContentFileManager.getInstance(getContext()).makeDirs(subDirectoryPath);
		// The download goes to the .tmp name, so the final media name only appears once encoding
		// has succeeded.
		File oldFile = ContentFileManager.getInstance(getContext()).makeFile(workDir, oldFileName, true);
		Dn9ModRangedHttpToFileWorker downloadFile = new Dn9ModRangedHttpToFileWorker(worker, rd.fileName, oldFile);
		Download9Result downloadFileRes = downloadFile.fork();
		if (isFail(downloadFileRes))
			return downloadFileRes;
		
		res = isStopped();
		if (isFail(res))
			return res;
		
		// Arguments are the certificate path, the downloaded source and the encoded output, all
		// built from the same sub-directory and file name.
		int ret = mDRM.encorderToFile(LibZoneDRM.SAVE_CERT_FOLDER + "/zcertificate" + subDirectoryPath + "/" + realFileName, subDirectoryPath + "/" + oldFileName, subDirectoryPath + "/" + realFileName);
		// filePath is set only when encoding returns zero; a non-zero result is reported as an error.
		if(ret == 0) {
			rd.filePath = subDirectoryPath + "/" + realFileName;		
			ContentFileManager.getInstance(getContext()).deleteFile(oldFile.getPath());
		}else if(ret != 0){
			// The temporary download is removed in both branches, so only the encoded file
			// remains.
			ContentFileManager.getInstance(getContext()).deleteFile(oldFile.getPath());
			return error(Download9Code.E_MAKE_CERTIFICATE, "파일 변환 실패");
		}
		 
		return ok();
	}
	
	public Download9Result makeCertificate(String subDirectoryPath, String filename) {
		
		// The stop check runs before the blank check, so a cancelled job reports the stop rather
		// than a certificate error.
		String certNo = mDRM.makeCertificate(rd.siteID, rd.userID, subDirectoryPath + "/" + filename);
		
		Download9Result res = isStopped();
		if (isFail(res))
			return res;
		
		if (StringUtil.isBlank(certNo))
			return error(Download9Code.E_MAKE_CERTIFICATE, "인증서 생성 실패");
		
		File workDir = ContentFileManager.getInstance(getContext()).makeDirs(LibZoneDRM.SAVE_CERT_FOLDER + "/zcertificate" + subDirectoryPath);
		try {
			File file = ContentFileManager.getInstance(getContext()).makeFile(workDir, filename, true);
			// Passing false truncates any existing certificate; getBytes uses the platform default
			// charset, and the stream stays in the field for close().
			certificationFOS = new FileOutputStream(file, false);
			byte[] writeData = certNo.getBytes();
			certificationFOS.write(writeData);
			certificationFOS.flush();
			
		}catch(Exception e) {
			e.printStackTrace();
			
			// A stop that arrived during the write takes precedence over the save error.
			res = isStopped();
			if (isFail(res))
				return res;
			
			return error(Download9Code.FATAL_NO_SAVE_CERTIFICATION, "인증서 저장 실패");
		}
		
		return ok();
	}
	
	@Override
	public void close() {
		// The stream is closed through thread() rather than inline on the caller's thread.
		thread(new WorkRunnable() {
			@Override
			public void run() {
				if(certificationFOS != null) {
					try{ certificationFOS.close(); } catch(IOException e) {}
					certificationFOS = null;
				}
			}
		});
	}
}
