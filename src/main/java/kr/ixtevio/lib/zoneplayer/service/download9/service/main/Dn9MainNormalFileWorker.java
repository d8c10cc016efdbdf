/*
 * Downloads an unprotected content file straight to its final location inside the site, user and
 * course sub-directory, with no certificate or encoding step.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.main;

import java.io.File;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;
import kr.ixtevio.lib.zoneplayer.service.download9.service.mod.Dn9ModRangedHttpToFileWorker;

public class Dn9MainNormalFileWorker extends Download9Mod {
	public Dn9MainNormalFileWorker(Download9Worker worker) {
		super(worker);
	}
	
	@Override
	public Download9Result fork() {
		Download9Result res = super.fork();
		if (isFail(res))
			return res;
		
		rd.createTime = System.currentTimeMillis() / 1000L;
		
		File directoryObj = ContentFileManager.getInstance(getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);
		// parseFileName gets false here, while the DRM worker passes true. A null file ends the
		// job before any network work starts.
		File file = ContentFileManager.getInstance(getContext()).makeFile(directoryObj, rd.lectureID, ContentFileManager.getInstance(getContext()).parseFileName(rd.fileName, false), rd.videoQuality, false);
		if (file == null)
			return error(Download9Code.E_CREATE_FILE_OBJECT, "파일 객체 생성 오류"); 
		
		// rd.filePath is set before the download starts, so it holds the target path whatever the
		// download returns.
		rd.filePath = file.getPath();
		
		Dn9ModRangedHttpToFileWorker downloadFile = new Dn9ModRangedHttpToFileWorker(worker, rd.fileName, file);
		return downloadFile.fork();
	}
	
	@Override
	public void close() {
		
	}
}
