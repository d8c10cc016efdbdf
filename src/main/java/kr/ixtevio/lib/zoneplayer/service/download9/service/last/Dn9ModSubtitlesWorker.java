/*
 * Downloads each subtitle in rd.arrayListSubtitles by running one unit worker per entry that has a
 * non-empty URL, and returns early when the stop check fails.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.last;

import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class Dn9ModSubtitlesWorker extends Download9Mod {
    public Dn9ModSubtitlesWorker(Download9Worker worker) {
        super(worker);
    }

    @Override
    public Download9Result fork() {
        Download9Result result = super.fork();
        if (isFail(result)) return result;

        // Walks from the last index down, because a failed unit worker removes its entry by index.
        // For example, with three entries, removing index 2 leaves indices 0 and 1 unchanged for
        // the next passes.
        for (int i = rd.arrayListSubtitles.size() - 1; i >= 0; i--) {
            result = isStopped();
            if (isFail(result)) return result;

            SubtitlesData subtitlesData = rd.arrayListSubtitles.get(i);
            if (subtitlesData == null || subtitlesData.subtitlesURL == null || subtitlesData.subtitlesURL.isEmpty()) continue;

            Dn9ModSubtitleUnitWorker w = new Dn9ModSubtitleUnitWorker(worker, i, subtitlesData);
            w.fork();
        }

        return ok();
    }

    @Override
    public void close() {
    }
}
