/*
 * Moves a queued download from REQ_STOP to STOPED. run passes the shared status-change routine a
 * callback that reads siteID, userID and fileName from the request data, and writes the new status
 * only when the stored row is in REQ_STOP. After that it notifies the manager. Any other current
 * status gives a mismatch error.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.req;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.Download9QueueTable;
import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.Download9Manager;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Request;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public class RequestStoped extends RequestMod {
	public RequestStoped(Download9Manager manager, Download9Request request) {
		super(manager, request);
	}

	@Override
	protected String tag() {
		return "RequestStoped";
	}

	@Override
	public boolean run() {

		return onChangeStatusCommon(getData(), Download9Status.STOPED, new OnChangeStatusCallbackListener() {
			@Override
			public boolean onChangeStatusCallback(Data input, Download9QueueTable table, Download9QueueData toUpdate, Download9Status newStatus) {

				String siteID = input.getString("siteID");
				String userID = input.getString("userID");
				String fileName = input.getString("fileName");

				switch(toUpdate.status) {
					case REQ_STOP:
						if(!table.updateStatus(siteID, userID, fileName, newStatus, toUpdate.status)) {
							return sendUpdateStatusError(input, newStatus, toUpdate.status);
						}

						// The row is read again after the update, so listeners get the stored
						// state together with the new status and the previous one.
						getManager().sendToOnChangeStatus(table.get(siteID, userID, fileName), newStatus, toUpdate.status);
						return RequestStoped.this.success();

					default:
						return sendDismatchStatusError(input, newStatus, toUpdate.status);
				}
			}
		});
	}


}
