/*
 * First half of a pause. Under onChangeStatusCommon it moves a row in NONE, ENQUEUED, POPED or
 * RUNNING to REQ_PAUSE, announces the change, and cancels the stored worker. It then queues a
 * PAUSED request, which RequestPaused turns into the final PAUSED status.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestReqPause extends RequestMod {
    @Override
    protected String tag() {
        return "RequestReqPause";
    }

    public RequestReqPause(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return sub(Download9Status.REQ_PAUSE);
    }

    protected boolean sub(Download9Status nextStatus) {
        return onChangeStatusCommon(getData(), nextStatus, this::callback);
    }

    protected boolean callback(Data nextData, Download9QueueTable table, Download9QueueData prevItem, Download9Status nextStatus) {
        final String siteID = nextData.getString("siteID");
        final String userID = nextData.getString("userID");
        final String filename = nextData.getString("fileName");
        // NONE is accepted here but not by RequestReqStop. PAUSED, FAILED and any other status end
        // with E_DISMATCH_STATUS.
        switch (prevItem.status) {
            case NONE:
            case ENQUEUED:
            case POPED:
            case RUNNING:
                if (!table.updateStatus(siteID, userID, filename, nextStatus, prevItem.status)) {
                    return sendUpdateStatusError(nextData, nextStatus, prevItem.status);
                }
                getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), nextStatus, prevItem.status);
                // Blocks for up to about 5 s inside the lock. Its result is ignored, so the PAUSED
                // request is queued even when there was nothing to cancel.
                cancelWorker(prevItem.uuid);
                getManager().addRequest(new Download9Request(Download9Status.PAUSED, nextData));
                return success();
            default:
                return sendDismatchStatusError(nextData, nextStatus, prevItem.status);
        }
    }

}
