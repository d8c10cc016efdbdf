/*
 * Handles a continue-download request for one queue entry. It runs inside onChangeStatusCommon
 * with requested status NONE. The callback checks that the entry carries the current UUID, resets
 * entries still in an active state and reports the change to the manager. It then queues a fresh
 * ENQUEUED request carrying the same Data; entries in any other state are reported as a status
 * mismatch.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class ProtoContinueDownload extends RequestMod {
    @Override
    protected String tag() {
        return "RequestEnqueued";
    }

    public ProtoContinueDownload(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.NONE, new OnChangeStatusCallbackListener() {
            @Override
            public boolean onChangeStatusCallback(Data data, Download9QueueTable table, Download9QueueData queueData, Download9Status reqStatus) {
                String siteID = data.getString("siteID");
                String userID = data.getString("userID");
                String fileName = data.getString("fileName");
                String UUID = getUUID();

                // An entry stamped with a different UUID is handed to ignoreUUID and its row is
                // not updated here.
                if (!queueData.uuid.equals(UUID)) {
                    return ignoreUUID(queueData.uuid, UUID, fileName, reqStatus, queueData.status);
                }

                switch (queueData.status) {
                    case NONE:
                    case POPED:
                    case ENQUEUED:
                    // Only these four active states may be continued; finished, stopped, paused or
                    // requested ones fall to the default branch.
                    case RUNNING: {

                        // EnqueueStatus
                        if (!table.updateEnqueueStatus(siteID, userID, fileName, reqStatus, queueData.status)) {
                            return sendUpdateStatusError(data, reqStatus, queueData.status);
                        }

                        // The row is re-read after the update so the listener sees the stored
                        // values, while the previous status comes from the copy read before the
                        // update.
                        Download9QueueData updateQueueData = table.get(siteID, userID, fileName);
                        getManager().sendToOnChangeStatus(updateQueueData, reqStatus, queueData.status);

                        // enqueue한다.
                        getManager().addRequest(new Download9Request(Download9Status.ENQUEUED, data));
                        return success();
                    }
                    default: {
                        return sendDismatchStatusError(data, reqStatus, queueData.status);
                    }
                }
            }
        });
    }
}
