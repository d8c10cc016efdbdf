/*
 * Starts a download worker for a queued row. Under onChangeStatusCommon it builds a one-time
 * WorkManager request for Download9Worker. From ENQUEUED or PAUSED it stores the work id and POPED
 * status in the row, announces the change, and enqueues the work.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;
import kr.ixtevio.lib.zoneplayer.service.download9.service.Download9Worker;

public class RequestPoped extends RequestMod {
    @Override
    protected String tag() {
        return "RequestPoped";
    }

    public RequestPoped(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        return onChangeStatusCommon(getData(), Download9Status.POPED, new OnChangeStatusCallbackListener() {
            @Override
            public boolean onChangeStatusCallback(Data nextData, Download9QueueTable table, Download9QueueData prevItem, Download9Status status) {
                // The worker's input is the stored row's data, not the request data. The work id
                // exists as soon as build() returns, before enqueueing.
                OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(Download9Worker.class).setInputData(nextData).addTag("DOWNLOAD_TAG").build();
                UUID workUUID = workRequest.getId();

                final String siteID = nextData.getString("siteID");
                final String userID = nextData.getString("userID");
                final String filename = nextData.getString("fileName");
                switch (prevItem.status) {
                    case ENQUEUED:
                    case PAUSED:
                        // The row holds the new work id before the job is enqueued. RequestRunning
                        // and RequestFailed compare incoming ids against it.
                        if (!table.updatePopedStatus(siteID, userID, filename, prevItem.status, workUUID)) {
                            return sendUpdateStatusError(nextData, status, prevItem.status);
                        }
                        getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), status, prevItem.status);
                        // Enqueueing happens only after the row update succeeds, so a failed
                        // update never leaves a worker running for a row that is not POPED.
                        WorkManager.getInstance(getContext()).enqueue(workRequest);
                        return success();
                    default:
                        return sendDismatchStatusError(nextData, status, prevItem.status);
                }
            }
        });
    }

}
