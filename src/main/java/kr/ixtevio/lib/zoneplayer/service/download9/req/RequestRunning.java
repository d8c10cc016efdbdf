/*
 * Marks a popped download as running. Under onChangeStatusCommon it ignores reports from a worker
 * whose id differs from the row's stored id. Otherwise it moves POPED to RUNNING and announces the
 * change.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestRunning extends RequestMod {
    @Override
    protected String tag() {
        return "RequestRunning";
    }

    public RequestRunning(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.RUNNING, (data, table, item, status) -> {
            final String siteID = data.getString("siteID");
            final String userID = data.getString("userID");
            final String filename = data.getString("fileName");

            // The id in the request must equal the one RequestPoped stored. A missing id reads as
            // "" and is ignored.
            final String prevWorkUuid = getUUID();
            if (!item.uuid.equals(prevWorkUuid)) {
                return ignoreUUID(item.uuid, prevWorkUuid, filename, status, item.status);
            }

            switch (item.status) {
                case POPED:
                    if (!table.updateStatus(siteID, userID, filename, status, item.status)) {
                        return sendUpdateStatusError(data, status, item.status);
                    }
                    getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), status, item.status);
                    return success();
                // A repeated RUNNING report is ignored rather than treated as an error. Any other
                // status ends with E_DISMATCH_STATUS.
                case RUNNING:
                    return ignoreStatus(status, item.status, filename);
                default:
                    return sendDismatchStatusError(data, status, item.status);
            }
        });
    }
}
