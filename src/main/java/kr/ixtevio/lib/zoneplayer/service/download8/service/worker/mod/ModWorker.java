/*
 * Base for download sub-workers bound to one DownloadItem: the constructor takes the DRM library
 * from the service and the request data from the item, then registers the object with the
 * DownloadService8Worker. Subclasses supply close() and build on download(). The helpers read
 * Content-Length, check free disk space and turn socket errors into a failed item marked
 * SysPauseStatus.SOCKET_TIMEOUT.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.service.worker.mod;

import java.io.File;
import java.net.HttpURLConnection;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadItem;
import kr.ixtevio.lib.zoneplayer.service.download8.data.DownloadReason;
import kr.ixtevio.lib.zoneplayer.service.download8.data.SysPauseStatus;
import kr.ixtevio.lib.zoneplayer.service.download8.service.DownloadService8Worker;
import kr.ixtevio.lib.zoneplayer.service.download8.service.WorkerServiceImpl;

public abstract class ModWorker {
	public static final int SIZE_BUFFER_TEMP = 4096;
	protected final String HEADER_CLIENT_ID = "Client-Id";
	protected final String HEADER_USER_ID = "User-Id";
	protected final String HEADER_USER_PW = "User-Pw";
	protected final String HEADER_USER_KEY = "User-Key";
	protected final String HEADER_FILE_NAME = "Filename";
	protected final String HEADER_ETC_INFO = "Etcinfo";
	protected final String HEADER_DEVICE_INFO = "Device-Info";
	protected final String HEADER_APPLICATION = "Application";
	protected final String HEADER_AUTH_VERSION = "Auth-Version";
	public String TAG = "ModWorker";
	
	protected final WorkerServiceImpl service;
	protected final DownloadService8Worker serviceWorker;
	protected final LibZoneDRM mDRM;
	protected final DownloadItem item;
	protected final ZoneDownloadReqData rd;
	
	public final int CONNECT_TIME_OUT_MILLI_SECONDS = 5* 1000;
	
	public ModWorker(WorkerServiceImpl service, DownloadService8Worker serviceWorker, DownloadItem item) {
		this.service = service;
		this.serviceWorker = serviceWorker;
		this.mDRM = service.getLibZoneDRM();
		this.item = item;
		this.rd = item.getDownloadReqData();
		this.serviceWorker.addSubWorker(this);
	}

	public boolean download() {
		// Returns false when patchCalledInterrupted() reports false, and true otherwise.
		if(!serviceWorker.patchCalledInterrupted()) return false;
		
		return true;
	}

	public abstract void close();
	
	protected long getContentsLength(HttpURLConnection connection) {
		// Stays -1 for a null connection or a blank or non-numeric header, e.g. "abc"; a header of
		// "2048" gives 2048.
		long length = -1;

        if (connection != null) {
            String strLength = connection.getHeaderField("content-length");
            if (StringUtil.isNotBlank(strLength)) {
                try {
                    length = Long.parseLong(strLength);
                } catch (NumberFormatException e) {
                    // not an integer
                }
            }
        }

        return length;
    }
	
	protected boolean enableSpace(File file, long length) {
		// Needs more than a 10 MiB (10,485,760 byte) margin on top of length: for 100,000,000
		// bytes, free space must exceed 110,485,760.
		if(file.getFreeSpace() > length + (1024L * 1024L * 10L) ) return true;
		else return false;
	}
	
	protected boolean patchTimeoutError(Exception e) {
		// Matches "timeout" in any letter case. A match fails the item and returns false; any
		// other message returns true and leaves the item unchanged.
		if(e.getMessage().toLowerCase().contains("timeout")) {
			// 타임아웃처리.
			item.setFailed(DownloadReason.SYS_PAUSE_TIMEOUT, "타임아웃");
			item.setSysPauseStatus(SysPauseStatus.SOCKET_TIMEOUT);
			return false;
		} else {
			return true;
		}
	}
	
	protected boolean setSocketException(Exception e) {
		// Fails the item for any exception, with the exception's own message as the reason, and
		// always returns false.
		item.setFailed(DownloadReason.SYS_PAUSE_TIMEOUT, e.getMessage());
		item.setSysPauseStatus(SysPauseStatus.SOCKET_TIMEOUT);
		return false;
	}
}
