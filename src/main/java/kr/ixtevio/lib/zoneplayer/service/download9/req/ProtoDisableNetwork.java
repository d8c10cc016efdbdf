/*
 * Pauses the active downloads of one site and user. It loads every queue row for the siteID and
 * userID in the request Data, and for each row in NONE, POPED, ENQUEUED or RUNNING it queues a
 * REQ_PAUSE request built from that row. Rows that are finished, stopped, paused or already
 * awaiting a pause are left alone, and run reports success even when the list is empty.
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

public class ProtoDisableNetwork extends RequestMod {
    public ProtoDisableNetwork(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    protected boolean run() {
        Data data = getData();

        String siteID = data.getString("siteID");
        String userID = data.getString("userID");

        Download9QueueTable table = DatabaseManager9.getDownloadQueueTable(getContext());
        List<Download9QueueData> allList = table.all(siteID, userID);
        // Rows are handled in table order, and each one produces at most one request.
        for (int i=0; i<allList.size(); i++) {
            Download9QueueData queueData = allList.get(i);
            queueData(queueData);
        }

        return success();
    }

    /**
     * Pausing goes through the manager's request queue; this class writes nothing to the table
     * itself.
     */
    private void queueData(Download9QueueData queueData) {
        switch (queueData.status) {
            case NONE:
            case POPED:
            case ENQUEUED:
            case RUNNING: {
                getManager().addRequest(new Download9Request(Download9Status.REQ_PAUSE, queueData.toData()));
                break;
            }
            case REQ_PAUSE:
            case COMPLETE:
            case FAILED:
            case STOPED:
            case PAUSED: {
                break;
            }
        }
    }
}
