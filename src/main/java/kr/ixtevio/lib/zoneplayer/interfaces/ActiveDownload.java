package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * 현재 다운로드 중인 요청과 그 진행 상황을 받을 리스너를 묶는다.
 * The listener is an in-process object (no binder), so an ActiveDownload is only handed to a
 * service living in the same process.
 */
public class ActiveDownload {
    public final ZoneDownloadReqData DOWNLOAD_REQ_DATA;
    public final IDownloadItemListener DOWNLOAD_LISTENER;

    public ActiveDownload(ZoneDownloadReqData reqData, IDownloadItemListener listener) {
        // Neither value is checked for null, and both stay fixed for the object's life.
        DOWNLOAD_REQ_DATA = reqData;
        DOWNLOAD_LISTENER = listener;
    }
}
