/*
 * First half of a stop. Under onChangeStatusCommon it moves a row in ENQUEUED, POPED, RUNNING or
 * PAUSED to REQ_STOP, announces the change, and cancels the stored worker. It then queues a STOPED
 * request for the manager to finish the stop.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestReqStop extends RequestMod {
    @Override
    protected String tag() {
        return "RequestReqStop";
    }

    public RequestReqStop(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return sub(Download9Status.REQ_STOP);
    }

    protected boolean sub(Download9Status nextStatus) {
        return onChangeStatusCommon(getData(), nextStatus, this::callback);
    }

    protected boolean callback(Data nextData, Download9QueueTable table, Download9QueueData prevItem, Download9Status nextStatus) {
        final String siteID = nextData.getString("siteID");
        final String userID = nextData.getString("userID");
        final String filename = nextData.getString("fileName");
        // Unlike RequestReqPause, PAUSED rows may be stopped and NONE rows may not. Any other
        // status ends with E_DISMATCH_STATUS.
        switch (prevItem.status) {
            case ENQUEUED:
            case POPED:
            case RUNNING:
            case PAUSED:
                if (!table.updateStatus(siteID, userID, filename, nextStatus, prevItem.status)) {
                    return sendUpdateStatusError(nextData, nextStatus, prevItem.status);
                }
                getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), nextStatus, prevItem.status);
                // Can block up to about 5 s while holding DB9Lock. The result is ignored, and the
                // STOPED request is queued either way.
                cancelWorker(prevItem.uuid);
                getManager().addRequest(new Download9Request(Download9Status.STOPED, nextData));
                return success();
            default:
                return sendDismatchStatusError(nextData, nextStatus, prevItem.status);
        }
    }

}
