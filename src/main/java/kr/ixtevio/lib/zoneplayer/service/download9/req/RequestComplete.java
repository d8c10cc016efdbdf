/*
 * Marks one queue entry as complete. Inside onChangeStatusCommon for COMPLETE, the callback sends
 * entries owned by another UUID to ignoreUUID. For a RUNNING entry it writes the complete status,
 * re-reads the row and reports the RUNNING to COMPLETE change to the manager. A repeat completion
 * of an already COMPLETE entry goes to ignoreStatus, and any other state is reported as a
 * mismatch.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestComplete extends RequestMod {

    @Override
    protected String tag() {
        return "RequestComplete";
    }

    public RequestComplete(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.COMPLETE, new OnChangeStatusCallbackListener() {
            @Override
            public boolean onChangeStatusCallback(Data data, Download9QueueTable table, Download9QueueData queueData, Download9Status reqStatus) {
                String siteID = data.getString("siteID");
                String userID = data.getString("userID");
                String fileName = data.getString("fileName");
                String UUID = getUUID();

                // The UUID is compared before any status check, so a request from another UUID
                // goes to ignoreUUID whatever the entry's status is.
                if (!queueData.uuid.equals(UUID)) {
                    return ignoreUUID(queueData.uuid, UUID, fileName, reqStatus, queueData.status);
                }

                switch (queueData.status) {
                    case RUNNING:
                        // If updateCompleteStatus reports failure, an update-status error is sent
                        // and no change notification is made.
                        if (!table.updateCompleteStatus(siteID, userID, fileName, queueData.status)) {
                            return sendUpdateStatusError(data, reqStatus, queueData.status);
                        }

                        Download9QueueData updateQueueData = table.get(siteID, userID, fileName);
                        getManager().sendToOnChangeStatus(updateQueueData, reqStatus, queueData.status);
                        return success();
                    case COMPLETE:
                        return ignoreStatus(reqStatus, queueData.status, fileName);
                    default:
                        return sendDismatchStatusError(data, reqStatus, queueData.status);
                }
            }
        });
    }
}
