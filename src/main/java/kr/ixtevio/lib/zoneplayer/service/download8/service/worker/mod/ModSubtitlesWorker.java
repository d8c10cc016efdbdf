/*
 * Downloads the subtitles listed in rd.arrayListSubtitles, running one ModSubtitleUnitWorker per
 * entry, and returns true even when some of them fail.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;

public class ModSubtitlesWorker extends ModWorker {
    public ModSubtitlesWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item) {
        super(service, serviceWorker, item);
    }

    public boolean download() {
        if (!super.download())
            return false;

        // Walks from the last index down because a failed unit removes its own entry; with three
        // entries, removing index 2 leaves 0 and 1 where they were.
        for (int i = (rd.arrayListSubtitles.size() - 1);i >= 0;i--) {
            if (!serviceWorker.patchCalledInterrupted())
                return false;

            SubtitlesData subtitlesData = rd.arrayListSubtitles.get(i);
            // Entries without a URL are skipped and stay in the list.
            if (subtitlesData == null || subtitlesData.subtitlesURL == null || subtitlesData.subtitlesURL.isEmpty())
                continue;

            new ModSubtitleUnitWorker(service, serviceWorker, item, i, subtitlesData).download();
        }

        return true;
    }

    @Override
    public void close() {

    }
}
