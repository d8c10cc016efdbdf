/*
 * Downloads the item's DRM media file. It builds the destination file in the course subdirectory
 * from the lecture, parsed file name and quality. It then hands the ranged HTTP transfer to
 * ModRangedHttpToFileWorker, with virtualUrl plus the file name as the source, and returns that
 * worker's result.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import java.io.File;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;

public class ModDRMFileWorker extends ModWorker {
    private String virtualUrl = null;

    public ModDRMFileWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item, String virtualUrl)
    {
        super(service, serviceWorker, item);

        this.virtualUrl = virtualUrl;
    }

    @Override
    public boolean download() {
        if (!super.download())
            return false;

        File subDirectory = ContentFileManager.getInstance(service.getContext()).makeSubDirectory(rd.siteID, rd.userID, rd.courseID);
        File destFile = ContentFileManager.getInstance(service.getContext()).makeFile(subDirectory, rd.lectureID, ContentFileManager.getInstance(service.getContext()).parseFileName(rd.fileName, true), rd.videoQuality, false);

        // The source URL is plain concatenation, so virtualUrl must already end where the file
        // name begins; for example, a base ending in "/" plus "lec1.mp4".
        ModRangedHttpToFileWorker modRangedHttpToFileWorker = new ModRangedHttpToFileWorker(service, serviceWorker, item, virtualUrl + rd.fileName, destFile);
        return modRangedHttpToFileWorker.download();
    }

    @Override
    public void close() {

    }
}
