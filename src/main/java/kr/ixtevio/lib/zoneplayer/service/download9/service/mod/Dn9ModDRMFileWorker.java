/*
 * Downloads the encrypted media file for a lecture into the course sub-directory, naming it with
 * parseFileName(..., true). The source is the constructor's virtualUrl with rd.fileName appended
 * as plain text, e.g. "base/" and "v1.mp4" give "base/v1.mp4". Unlike the normal-file worker it
 * does not set rd.filePath, so the value from an earlier step stays.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.mod;

import java.io.File;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModDRMFileWorker extends Download9Mod {
	private String virtualUrl;
	
	public Dn9ModDRMFileWorker(Download9Worker worker, String virtualUrl) {
		super(worker);
		this.virtualUrl = virtualUrl;
	}
	
	@Override
	public Download9Result fork() {
		Download9Result res = super.fork();
		if (isFail(res))
			return res;
		
		File directoryObj = ContentFileManager.getInstance(getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);
		File file = ContentFileManager.getInstance(getContext()).makeFile(directoryObj, rd.lectureID, ContentFileManager.getInstance(getContext()).parseFileName(rd.fileName, true), rd.videoQuality, false);
		
		Dn9ModRangedHttpToFileWorker downloadFile = new Dn9ModRangedHttpToFileWorker(worker, virtualUrl + rd.fileName, file); 
		return downloadFile.fork();
	}
	
	@Override
	public void close() {
		
	}
}
