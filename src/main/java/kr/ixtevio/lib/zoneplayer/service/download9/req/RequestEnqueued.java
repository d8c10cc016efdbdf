/*
 * Admits a download into the queue. It checks the three key fields and converts the request data
 * to JSON. Then, under the shared DB9Lock, it finds or creates the queue row and sets it to
 * ENQUEUED, or to PAUSED when too many downloads are active for that site and user. An accepted
 * entry is announced to the manager and followed by a POPED request, which RequestPoped turns into
 * a worker.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import java.util.List;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.database9.DB9Lock;
import kr.ixtevio.lib.zoneplayer.service.database9.DatabaseManager9;
import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Settings;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;
import kr.ixtevio.lib.zoneplayer.service.download9.parse.ParseDownloadItem;

public class RequestEnqueued extends RequestMod {
    @Override
    protected String tag() {
        return "RequestEnqueued";
    }

    public RequestEnqueued(Download9Manager manager, Download9Request request) {
        super(manager, request);
    }

    @Override
    public boolean run() {
        final Data data = getRequest().data;
        // siteID, userID and fileName together identify one queue row. All three must be
        // non-blank, or the request ends with E_NONE_BASE_DATA before the database is touched.
        final String siteID = data.getString("siteID");
        final String userID = data.getString("userID");
        final String filename = data.getString("fileName");
        if (StringUtil.isBlank(siteID) || StringUtil.isBlank(userID)
                || StringUtil.isBlank(filename)) {
            return sendError3(data, Download9Code.E_NONE_BASE_DATA, "필수 데이타 없음.");
        }
        final String jsonData = ParseDownloadItem.dataToJson(data);
        if (jsonData == null) {
            return sendError3(data, Download9Code.E_DATA_TO_JSON, "데이타 json 변환 실패.");
        }
        // The lookup, insert, count and status write all run under the same class lock that
        // onChangeStatusCommon uses, so no other request can change this row between the read and
        // the write.
        synchronized (DB9Lock.class) {
            final Download9QueueTable table = DatabaseManager9.getDownloadQueueTable(getContext());
            // An existing row is reused as it is. A retried file keeps its stored JSON, and its
            // current status decides below whether it may be enqueued.
            Download9QueueData item = table.get(siteID, userID, filename);
            if (item == null) {
                item = table.insert(siteID, userID, filename, jsonData);
                if (item == null) {
                    return sendError3(data, Download9Code.E_DB_INSERT, "Not insert db.");
                }
            }

            final Download9Settings setting = Download9Settings.instance();
            final int limitDownload = setting.limitWorkerSize();
            final List<Download9QueueData> downloadingItems = table.getDownloadingFiles(siteID, userID);

            Download9Status status = Download9Status.ENQUEUED;
            boolean limitStatus = false;
            // The test is strictly greater than the limit. With limitWorkerSize 2, three
            // downloading rows give PAUSED and the limit error, while two rows give ENQUEUED.
            if (downloadingItems.size() > limitDownload) {
                status = Download9Status.PAUSED;
                limitStatus = true;
            }

            final Download9Status prevStatus = item.status;
            // Only rows in NONE, FAILED or STOPED can be enqueued. Any other status ends as a
            // status mismatch.
            switch (item.status) {
                case NONE:
                case FAILED:
                case STOPED:
                    if (limitStatus) {
                        // Over the limit, the row is still written as PAUSED and the change is
                        // announced. The request then ends as an error, so no POPED request is
                        // queued.
                        if (!table.updateEnqueueStatus(siteID, userID, filename, status, prevStatus)) {
                            return sendUpdateStatusError(data, status, prevStatus);
                        }
                        getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), status, prevStatus);
                        return sendError3(data, Download9Code.E_LIMIT_WORKER_SIZE, "다운로드 수 제한: " + limitDownload);
                    } else {
                        if (!table.updateEnqueueStatus(siteID, userID, filename, status, prevStatus)) {
                            return sendUpdateStatusError(data, status, prevStatus);
                        }
                        getManager().sendToOnChangeStatus(table.get(siteID, userID, filename), status, prevStatus);
                        // The POPED request carries the original request data. RequestPoped
                        // reloads the row itself under the lock.
                        getManager().addRequest(new Download9Request(Download9Status.POPED, data));
                        return success();
                    }
                default:
                    return sendDismatchStatusError(data, status, prevStatus);
            }
        }
    }
}
