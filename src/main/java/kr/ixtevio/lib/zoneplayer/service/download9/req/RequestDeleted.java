/*
 * Deletes a download entry together with its file. Inside onChangeStatusCommon for P_DELETED, an
 * entry in an idle or finished state is removed from the queue table. Its downloaded file and
 * contents record are then removed, and the manager is notified with status P_DELETED. Entries
 * that are still queued or running are reported as a status mismatch, and unlike the other
 * requests here no UUID check is made.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.service.database.ContentsDatabaseImpl;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestDeleted extends RequestMod{
    public RequestDeleted(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    protected String tag() {
        return "RequestDeleted";
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.P_DELETED, new OnChangeStatusCallbackListener() {
            @Override
            public boolean onChangeStatusCallback(Data data, Download9QueueTable table, Download9QueueData queueData, Download9Status reqStatus) {
                String siteID = data.getString("siteID");
                String userId = data.getString("userID");
                String fileName = data.getString("fileName");

                switch (queueData.status) {
                    case NONE:
                    case FAILED:
                    case COMPLETE:
                    case STOPED:
                    // Only these five states allow deletion; POPED, ENQUEUED, RUNNING and the two
                    // requested states go to the mismatch branch.
                    case PAUSED: {
                        // delete
                        if (!table.delete(siteID, userId, fileName, queueData.status)) {
                            return sendUpdateStatusError(data, reqStatus, queueData.status);
                        }

                        // delete download file
                        deleteDownload(siteID, userId, fileName);

                        // The in-memory copy is set to P_DELETED because the row no longer exists
                        // to be re-read; the new-status and previous-status arguments passed next
                        // therefore both read P_DELETED.
                        queueData.status = Download9Status.P_DELETED;
                        getManager().sendToOnChangeStatus(queueData, reqStatus, queueData.status);

                        return success();
                    }
                    default: {
                        return sendDismatchStatusError(data, reqStatus, queueData.status);
                    }
                }
            }
        });
    }

    /**
     * Searches the site's downloaded entries for the first one matching both fileName and userID,
     * skipping entries with a blank name or user; if none matches, nothing is deleted.
     */
    private void deleteDownload(String siteID, String userID, String fileName) {
        Iterator<ZoneDownloadData> iterator = getDownloadedListFromLocal(getContext(), siteID).iterator();
        ZoneDownloadData downloadData = null;
        while (iterator.hasNext()) {
            ZoneDownloadData item = iterator.next();
            if (StringUtil.isNotBlank(item.fileName) && StringUtil.isNotBlank(item.userID)) {
                if (item.fileName.equals(fileName) && item.userID.equals(userID)) {
                    downloadData = item; break;
                }
            }
        }

        if (downloadData != null) {

            // The file is removed only if a path is recorded. The return value of File.delete is
            // not checked and exceptions are printed, and the contents record is deleted in either
            // case.
            try {
                if (StringUtil.isNotBlank(downloadData.filePath)) {
                    File file = new File(downloadData.filePath);
                    file.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            int result = ContentsDatabaseImpl.getInstance(getContext()).deleteFileInfoDetail(downloadData);
            // A result of zero or less from deleteFileInfoDetail is logged as an error but is not
            // passed back to the caller.
            if (result <= 0)
                Log.e(tag(), "deleteFileInfoDetail error");
        }
    }

    /**
     * Returns an empty list when no ContentsDatabaseImpl instance is available; otherwise it
     * returns whatever list the database gives for the site.
     */
    public List<ZoneDownloadData> getDownloadedListFromLocal(Context context, String siteID){
        List<ZoneDownloadData> dataList = new ArrayList<>();
        ContentsDatabaseImpl contentsDatabase = ContentsDatabaseImpl.getInstance(context);
        if (contentsDatabase != null){
            dataList = contentsDatabase.getFileInfoBySiteID(siteID);
        }
        return dataList;
    }
}
