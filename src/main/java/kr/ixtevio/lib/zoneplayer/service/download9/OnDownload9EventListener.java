/*
 * Callback contract for download events: status changes and progress carry the queue's database
 * row, while errors carry the raw request data, a code and a message.
 */
package kr.ixtevio.lib.zoneplayer.service.download9;

import androidx.work.Data;

import kr.ixtevio.lib.zoneplayer.service.database9.data.Download9QueueData;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Code;
import kr.ixtevio.lib.zoneplayer.service.download9.data.Download9Status;

public interface OnDownload9EventListener {
	void onChangeStatus(Download9QueueData downloadQueue, Download9Status old, Download9Status newStatus);
	void onError(Data data, Download9Code download9Code, String erorrMessage);
	void onProgress(Download9QueueData downloadQueue, long current, long total, int percent);
}
