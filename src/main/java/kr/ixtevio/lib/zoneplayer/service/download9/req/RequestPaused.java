/*
 * Completes a pause. Under onChangeStatusCommon it moves a row from REQ_PAUSE to PAUSED and
 * announces the change. This is the second step of the PAUSED request queued by RequestReqPause.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestPaused extends RequestMod {
    @Override
    protected String tag() {
        return "RequestPaused";
    }

    public RequestPaused(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.PAUSED, (data, table, item, status) -> {
            final String siteID = data.getString("siteID");
            final String userID = data.getString("userID");
            final String filename = data.getString("fileName");
            // Only REQ_PAUSE is accepted. A row in any other status, including one already PAUSED,
            // ends with E_DISMATCH_STATUS.
            switch (item.status) {
                case REQ_PAUSE:
                    if (!table.updateStatus(siteID, userID, filename, status, item.status)) {
                        return sendUpdateStatusError(data, status, item.status);
                    }
                    getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), status, item.status);
                    return success();
                default:
                    return sendDismatchStatusError(data, status, item.status);
            }
        });
    }


}
