/*
 * Records a failure report from a download worker for one queue row. Inside onChangeStatusCommon
 * it ignores reports whose work id differs from the row's stored id, and it ignores an OK code.
 * For a row in POPED, RUNNING or ENQUEUED it stores the error code and message with a new status,
 * then notifies the manager.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import android.util.Log;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestFailed extends RequestMod {
    @Override
    protected String tag() {
        return "RequestFailed";
    }

    public RequestFailed(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.FAILED, (data, table, item, status) -> {
            final String siteID = data.getString("siteID");
            final String userID = data.getString("userID");
            final String filename = data.getString("fileName");

            // getUUID reads the id from the request data, while item.uuid is the id stored when
            // the work was popped. A mismatch finishes the request as ignored.
            final String prevWorkUuid = getUUID();
            if (!item.uuid.equals(prevWorkUuid)) {
                return ignoreUUID(item.uuid, prevWorkUuid, filename, status, item.status);
            }
            // A missing errorCode reads as 0 before fromValue. An OK code only logs and returns
            // true, and the row is left unchanged.
            final Download9Code errorCode = Download9Code.fromValue(getData().getInt("errorCode", 0));
            final String errorMsg = getData().getString("errorMsg");
            if (errorCode == Download9Code.OK) {
                Log.e(tag(), "errorCode is " + errorCode + "(" + errorCode.getValue() + "): fileName: " + filename);
                return true;
            }

            // A row that is already FAILED, or in any other status, is left alone and finishes as
            // ignored rather than as an error.
            switch (item.status) {
                case POPED:
                case RUNNING:
                case ENQUEUED:
                    return updateError(data, table, item, status, errorCode, errorMsg);
                case FAILED:
                    return ignoreStatus(status, item.status, filename);
                default:
                    return ignoreStatus(status, item.status, filename);
            }
        });
    }

    private boolean updateError(Data nextData, Download9QueueTable table, Download9QueueData prevItem, Download9Status nextStatus, Download9Code errorCode, String errorMsg) {
        final String siteID = nextData.getString("siteID");
        final String userID = nextData.getString("userID");
        final String filename = nextData.getString("fileName");
        // Network timeout and unknown file size store PAUSED instead of FAILED, and RequestPoped
        // accepts PAUSED rows. Every other code keeps FAILED.
        switch (errorCode) {
            case E_NETWORK_TIMEOUT:
                nextStatus = Download9Status.PAUSED;
                break;
            case E_NOT_FOUND_FILE_SIZE:
                nextStatus = Download9Status.PAUSED;
                break;
            default:
                break;
        }
        // The status read under the lock is passed as the previous status. A false result ends the
        // request with E_DB_UPDATE_STATUS.
        if (!table.updateErrorStatus(siteID, userID, filename, nextStatus, errorCode, errorMsg, prevItem.status)) {
            return sendUpdateStatusError(nextData, nextStatus, prevItem.status);
        }
        getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), nextStatus, prevItem.status);
        return success();
    }

}
