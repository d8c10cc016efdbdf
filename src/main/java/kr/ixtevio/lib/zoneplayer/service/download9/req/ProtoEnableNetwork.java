/*
 * Resumes paused downloads for one site and user. After a one-second sleep it loads all queue rows
 * for the ids in the request Data. Each PAUSED row is reset to NONE in the table and then queued
 * again as an ENQUEUED request, while rows in other states are untouched. The method reports
 * success no matter how many rows were resumed.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import android.util.Log;

import androidx.work.Data;

import java.util.List;

import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class ProtoEnableNetwork extends RequestMod {
    private final String TAG = "ProtoEnableNetwork";

    public ProtoEnableNetwork(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    protected boolean run() {
        // Blocks the calling thread for one second before reading the table; any exception from
        // the sleep, including an interrupt, is swallowed and processing continues.
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
        }

        Data data = getData();

        String siteID = data.getString("siteID");
        String userID = data.getString("userID");

        Download9QueueTable table = DatabaseManager9.getDownloadQueueTable(getContext());
        List<Download9QueueData> allList = table.all(siteID, userID);
        for (int i=0; i<allList.size(); i++) {
            Download9QueueData queueData = allList.get(i);
            queueData(siteID, userID, table, allList.get(i));
        }

        return success();
    }

    private void queueData(String siteID, String userID, Download9QueueTable table, Download9QueueData queueData) {
        switch (queueData.status) {
            // The reset comes before the enqueue, so the queued request finds the row in NONE; if
            // updateStatus reports failure, the row is logged and skipped without being enqueued.
            case PAUSED: {
                // PAUSED 사태를 NONE으로 바꾸고 enqueue 진행한다.
                if (!table.updateStatus(siteID, userID, queueData.fileName, Download9Status.NONE, queueData.status)) {
                    Log.e(TAG, String.format("updateStatus error: %s, prev: %s, fileName: %s",
                            Download9Status.NONE, queueData.status, queueData.fileName));
                    return;
                }

                getManager().addRequest(new Download9Request(Download9Status.ENQUEUED, queueData.toData()));
                break;
            }
        }
    }
}
