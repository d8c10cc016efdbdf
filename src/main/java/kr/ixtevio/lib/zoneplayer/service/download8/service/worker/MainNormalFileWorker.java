/*
 * Downloads a file without DRM straight to its final location. It creates the course subdirectory
 * and the target file, records the file path, then hands the transfer to ModRangedHttpToFileWorker
 * and returns its result. It sets createTime before the transfer starts.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker;

import java.io.File;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModRangedHttpToFileWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModWorker;

public class MainNormalFileWorker extends ModWorker
{
	public MainNormalFileWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
	{
		super(service, serviceWorker, item);
	}
	
	@Override
	public boolean download()
	{
		if(!super.download()) return false;
		
		// 다운로드
		rd.createTime = System.currentTimeMillis() / 1000;
		
		// The result is whatever the ranged HTTP transfer returns.
		return getContentDataRandomAccessFile();
	}
	
	private boolean getContentDataRandomAccessFile()
	{
		File dir = ContentFileManager.getInstance(service.getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);				
		// The name is built from the lecture id, the parsed file name and the video quality.
		File file = ContentFileManager.getInstance(service.getContext()).makeFile(dir, rd.lectureID, ContentFileManager.getInstance(service.getContext()).parseFileName(rd.fileName, false), rd.videoQuality, false);
		// A null file ends the run with a recorded failure before any network work starts.
		if(file == null) return setError(DownloadReason.ERROR_DONT_CREATE_FILE_OBJECT, "파일 객체 생성 오류");		
		
		// Recorded before the transfer, so the path is set even if the download then fails.
		rd.filePath = file.getPath();
		
		return new ModRangedHttpToFileWorker(service, serviceWorker, item, rd.fileName, file).download();		
	}
	
	/**
	 * Always returns false, so callers can return its result directly; a null message is stored as
	 * "".
	 */
	private boolean setError(DownloadReason reason, String msg)
	{
		if(msg == null) msg = "";
		item.setFailed(reason, msg);
		return false;
	}
	
	/**
	 * Holds no resource of its own.
	 */
	public void close()
	{
		// don't need to close
	}
}
