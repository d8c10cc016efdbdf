/*
 * Restores queue work when the download service starts. Every queue row for the request's site and
 * user is mapped to a follow-up request: active rows get P_CONT_DOWNLOAD, and rows waiting on a
 * pause or stop request get PAUSED or STOPED. Finished or settled rows are skipped. After all rows
 * are queued, the manager is told the service has started, and run returns true directly.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class ProtoStartService extends RequestMod {
    @Override
    protected String tag() {
        return "RequestStartService";
    }

    public ProtoStartService(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        Data data = getData();

        String siteID = data.getString("siteID");
        String userID = data.getString("userID");

        Download9QueueTable table = DatabaseManager9.getDownloadQueueTable(getContext());
        List<Download9QueueData> allList = table.all(siteID, userID);
        for (int i=0; i<allList.size(); i++) {
            queueData(allList.get(i));
        }

        Download9Manager manager = getManager();

        // isStartedService checker
        manager.calledStartedService();

        return true;
    }

    private void queueData(Download9QueueData queueData) {
        switch (queueData.status) {
            case NONE:
            case POPED:
            case ENQUEUED:
            case RUNNING: {
                Download9Manager contextManager = getManager();
                contextManager.addRequest(new Download9Request(Download9Status.P_CONT_DOWNLOAD, queueData.toData()));
                break;
            }
            // A pause or stop that was requested but not finished is completed by queueing the
            // final state instead of resuming the download.
            case REQ_PAUSE: {
                getManager().addRequest(new Download9Request(Download9Status.PAUSED, queueData.toData()));
                break;
            }
            case REQ_STOP: {
                getManager().addRequest(new Download9Request(Download9Status.STOPED, queueData.toData()));
                break;
            }
            case COMPLETE:
            case FAILED:
            case STOPED:
            case PAUSED:
            default: {
                // nothing to do
                break;
            }
        }
    }
}
