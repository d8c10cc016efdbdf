/*
 * Runs the final step of a download once the base step succeeds: it fetches subtitles, then the
 * course image, then writes the file record to the contents database, and finally sends the
 * download callback if a callback URL is set. A stop check sits between the phases, so a stopped
 * download skips the rest. Failures inside the subtitle and image workers do not end this step.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.service.last;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.database.v4.ContentsDatabase4;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Result;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Mod;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class Dn9MainLastStepWorker extends Download9Mod {
    public Dn9MainLastStepWorker(Download9Worker worker) {
        super(worker);
    }

    @Override
    public Download9Result fork() {
        Download9Result result = super.fork();
        if (isFail(result)) return result;

        // 자막 다운로드

        Dn9ModSubtitlesWorker w = new Dn9ModSubtitlesWorker(worker);
        // This fork's result is not checked. Subtitle entries that fail are removed from
        // rd.arrayListSubtitles by the unit workers, and the image worker sets rd.courseImagePath,
        // before rd is handed to the database below.
        w.fork();

        result = isStopped();
        if (isFail(result)) return result;

        // 과정 이미지 다운로드
        new Dn9ModCurseImageWorker(worker).fork();

        result = isStopped();
        if (isFail(result)) return result;

        // 다운로드 정보 저장

        ContentsDatabaseImpl database = ContentsDatabase4.getInstance(getContext());
        int rt = -1;

        // A negative index means no record exists for rd.filePath, so a new record is added;
        // otherwise the existing record is updated and keeps its index.
        int fileID = database.getFileIndexByFilePath(rd.filePath);
        if (fileID < 0) {
            rt = database.addFileInfo(rd);
            rd.fileID = rt;
            rd.lmsID = database.getLMSIDofCurrentFileID();
        } else {
            rt = database.updateFileInfo(fileID, rd);
            rd.fileID = fileID;
            rd.lmsID = database.getLMSIDofCurrentFileID();
        }

        if (rt < 0) {
            Lib.toaster(getContext(), "데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
        }

        // 다운로드 완료 콜백 호출

        if (StringUtil.isNotBlank(rd.downURL)) {
            Dn9ModDownUrlWorker w2 = new Dn9ModDownUrlWorker(worker);
            w2.fork();
        }

        return ok();
    }

    @Override
    public void close() {
    }
}
