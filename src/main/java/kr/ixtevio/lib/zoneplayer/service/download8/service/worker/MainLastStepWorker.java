/*
 * Finishes a download after its content is in place. It fetches subtitles and the course image,
 * whose results are ignored, then inserts or updates the file's database record. If a download URL
 * is present it sends it, and finally marks the item SUCCESS. Interruption is checked only after
 * the two fetches, so once the database step starts it runs to the end.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModCurseImageWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModDownUrlWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModSubtitlesWorker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod.ModWorker;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class MainLastStepWorker extends ModWorker
{
	public MainLastStepWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item)
	{
		super(service, serviceWorker, item);
	}
	
	@Override
	public boolean download()
	{
		if(!super.download()) return false;
		
		// A subtitle failure does not stop the run; only the interruption check below can.
		new ModSubtitlesWorker(service, serviceWorker, item).download();
		if(!serviceWorker.patchCalledInterrupted()) return false;
		
		new ModCurseImageWorker(service, serviceWorker, item).download();
		if(!serviceWorker.patchCalledInterrupted()) return false;
		
		int result;
		ContentsDatabaseImpl db = ContentsDatabase4.getInstance(service.getContext());
		// The file path is the lookup key. A negative index means no record exists yet, so a new
		// one is added; otherwise the existing record is updated and keeps its id.
		int currentFileID = db.getFileIndexByFilePath(rd.filePath);		
		if(currentFileID < 0){
			result = db.addFileInfo(rd);
			// addFileInfo's return value becomes the file id, so a negative value here is stored
			// as the id.
			rd.fileID = result;
			rd.lmsID = db.getLMSIDofCurrentFileID();
		}else{
			result = db.updateFileInfo(currentFileID, rd);
			rd.fileID = currentFileID;
			rd.lmsID = db.getLMSIDofCurrentFileID();
		}
		
		// A negative result only shows a toast; the item is still marked SUCCESS below.
		if(result < 0)	Lib.toaster(service.getContext(), "데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
		
		// A blank or null downURL skips the send.
		if(StringUtil.isNotBlank(rd.downURL)){
			new ModDownUrlWorker(service, serviceWorker, item).sendDownUrl();
		}
		
		item.setStatus(DownloadStatus.SUCCESS);
		
		return true;
	}
	
	/**
	 * Holds no resource of its own.
	 */
	public void close()
	{
		// don't need to close
	}
}
