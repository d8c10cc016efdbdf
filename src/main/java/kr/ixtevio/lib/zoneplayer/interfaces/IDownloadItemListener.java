package kr.ixtevio.lib.zoneplayer.interfaces;

/**
 * Receives the progress of one download item from the download service. downloadResult values:
 * 0 new, 1 error, 2 paused, 3 done, 4 running; downloadStatus: 1 certificate lookup,
 * 2 certificate or error, 3 transfer.
 */
public interface IDownloadItemListener extends android.os.IInterface {

    /** 받은 크기(downloadSize)와 전체 크기(fileSize)를 알린다. */
    public void onUpdateProgress(int downloadId, long fileSize, long downloadSize) throws android.os.RemoteException;

    /** 상태와 결과, 메시지, 인증서 코드와 메시지를 알린다. */
    public void onNotifyStatus(int downloadId, int status, int result, String message, int certCode, String certMessage) throws android.os.RemoteException;

    /** 파일 정보를 알린다. 아직 모르는 크기와 시간은 -1 로 온다. */
    public void onGetFileInformation(int downloadId, int status, int result, long fileSize, long createTime, long updateTime, long insertTime) throws android.os.RemoteException;
}
