/*
 * Holds the mutable state of one download and carries it between processes as a Parcelable.
 * Status, pause cause, reason and certificate outcome are kept as int codes and decoded through
 * each enum's fromValue, so any unknown code reads as NONE. Getters and setters synchronize on the
 * instance. clone makes a deep copy through a Parcel round trip, and equals matches items by file
 * path, falling back to file name.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;

public class DownloadItem implements Parcelable {
    /**
     * These four fields keep enum codes rather than enum values, which is also how they are
     * written to the Parcel.
     */
    private int status = DownloadStatus.NONE.getValue();
    private int sysPauseStatus = SysPauseStatus.NONE.getValue();
    private int reason = DownloadReason.NONE.getValue();
    private int certificateStatus = CertificateStatus.NONE.getValue();
    private String errorMessage = "";
    private long totalBytes = 0;
    private long downloadedBytes = 0;
    private int curRetryCount = 0;
    private int maxRetryCount = 0;
    /**
     * Null is allowed here; the parcel format writes a 0 or 1 presence flag before it.
     */
    private ZoneDownloadReqData downloadReqData = null;

    protected DownloadItem(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * in one method without the other corrupts every later read.
     */
    public void readFromParcel(Parcel in) {
        status = in.readInt();
        sysPauseStatus = in.readInt();
        reason = in.readInt();
        certificateStatus = in.readInt();
        errorMessage = in.readString();
        totalBytes = in.readLong();
        downloadedBytes = in.readLong();
        curRetryCount = in.readInt();
        maxRetryCount = in.readInt();
        // A flag of 1 means the request data follows; any other value leaves it null.
        if (in.readInt() == 1) {
            downloadReqData = in.readParcelable(ZoneDownloadReqData.class.getClassLoader());
        } else {
            downloadReqData = null;
        }
    }

    /**
     * Wraps the given data in a new ZoneDownloadReqData; every state field keeps its NONE or zero
     * default.
     */
    public DownloadItem(ZoneDownloadData data) {
        downloadReqData = new ZoneDownloadReqData(data);
    }

    public DownloadItem(ZoneDownloadReqData reqData) {
        downloadReqData = reqData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(status);
        out.writeInt(sysPauseStatus);
        out.writeInt(reason);
        out.writeInt(certificateStatus);
        out.writeString(errorMessage);
        out.writeLong(totalBytes);
        out.writeLong(downloadedBytes);
        out.writeInt(curRetryCount);
        out.writeInt(maxRetryCount);
        // Writes 0 for null, or 1 followed by the object, matching the flag check in
        // readFromParcel.
        if (downloadReqData == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeParcelable(downloadReqData, flags);
        }

    }

    public synchronized DownloadStatus getStatus() {
        return DownloadStatus.fromValue(status);
    }

    public synchronized SysPauseStatus getSysPauseStatus() {
        return SysPauseStatus.fromValue(sysPauseStatus);
    }

    public synchronized DownloadReason getReason() {
        return DownloadReason.fromValue(reason);
    }

    public synchronized CertificateStatus getCertificateStatus() {
        return CertificateStatus.fromValue(certificateStatus);
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public synchronized long getTotalBytes() {
        return totalBytes;
    }

    public synchronized long getDownloadedBytes() {
        return downloadedBytes;
    }

    public synchronized int getCurRetryCount() {
        return curRetryCount;
    }

    public synchronized int getMaxRetryCount() {
        return maxRetryCount;
    }

    public synchronized ZoneDownloadReqData getDownloadReqData() {
        return downloadReqData;
    }

    /**
     * Returns the same request object typed as ZoneDownloadData, or null when none is set.
     */
    public synchronized ZoneDownloadData getDownloadData() {
        return (downloadReqData == null) ? null : downloadReqData;
    }

    public synchronized void setTotalBytes(long total) {
        totalBytes = total;
    }

    public synchronized void setDownloadedBytes(long downloaded) {
        downloadedBytes = downloaded;
    }

    public synchronized void setCurRetryCount(int curRetryCount) {
        this.curRetryCount = curRetryCount;
    }

    public synchronized void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * Resets status, reason and message only; sysPauseStatus, certificateStatus, byte counts and
     * retry counts keep their values.
     */
    public synchronized void init() {
        status = DownloadStatus.NONE.getValue();
        reason = DownloadReason.NONE.getValue();
        errorMessage = "";
    }

    public synchronized void setStatus(DownloadStatus newStatus) {
        status = newStatus.getValue();
    }

    public synchronized void setFailed(DownloadReason reason, String message) {
        setError(DownloadStatus.FAILED, reason, message);
    }

    public synchronized void setFatal(DownloadReason reason, String message) {
        setError(DownloadStatus.FATAL, reason, message);
    }

    /**
     * Stores the trimmed message, or an empty string for null or whitespace-only input, so
     * errorMessage is not null after this call.
     */
    private synchronized void setError(DownloadStatus downloadStatus, DownloadReason downloadReason, String message) {
        status = downloadStatus.getValue();
        reason = downloadReason.getValue();

        if (message == null || message.trim().isEmpty())
            errorMessage = "";
        else
            errorMessage = message.trim();
    }

    /**
     * Unlike setError, this leaves status unchanged and stores the message untrimmed, turning only
     * null into an empty string.
     */
    public synchronized void setReason(DownloadReason downloadReason, String message) {
        if (message == null)
            message = "";

        reason = downloadReason.getValue();
        errorMessage = message;
    }

    /**
     * Also forces status to SYS_PAUSE, so no separate setStatus call is needed; reason is left as
     * it was.
     */
    public synchronized void setSysPauseStatus(SysPauseStatus newSysPauseStatus) {
        status = DownloadStatus.SYS_PAUSE.getValue();
        sysPauseStatus = newSysPauseStatus.getValue();
    }

    public synchronized void setCertificateStatus(CertificateStatus newCertificateStatus) {
        certificateStatus = newCertificateStatus.getValue();
    }

    public synchronized void setDownloadReqData(ZoneDownloadReqData reqData) {
        downloadReqData = reqData;
    }

    /**
     * Truncated integer percent; for example, 512 of 2048 bytes gives 51200 / 2048 = 25. A total
     * of zero or less returns 0 and avoids dividing by zero.
     */
    public synchronized int getProgress() {
        return (totalBytes > 0) ? ((int) (downloadedBytes * 100 / totalBytes)) : 0;
    }

    /**
     * writeParcelable stores the class name before the fields, so readParcelable needs a class
     * loader that can find DownloadItem; the Parcel is recycled once the copy is read.
     */
    @Override
    public DownloadItem clone() {
        Parcel cloneParcel = Parcel.obtain();
        cloneParcel.writeParcelable(this, 0);
        cloneParcel.setDataPosition(0);
        DownloadItem downloadItem = cloneParcel.readParcelable(DownloadItem.class.getClassLoader());
        cloneParcel.recycle();
        return downloadItem;
    }

    /**
     * Called only where the argument's static type is DownloadItem, since its parameter type
     * differs from that of Object.equals.
     */
    public boolean equals(DownloadItem downloadItem) {
        if (downloadItem == null) return false;
        if ((downloadReqData == null) || (downloadItem.downloadReqData == null)) return false;

        // Path decides when both sides have a non-blank path; otherwise names decide. For example,
        // a path on one side only falls through to names, and no usable pair gives false.
        if (StringUtil.isNotBlank(downloadReqData.filePath) && StringUtil.isNotBlank(downloadItem.downloadReqData.filePath)) {
            return downloadReqData.filePath.equals(downloadItem.downloadReqData.filePath);

        } else if (StringUtil.isNotBlank(downloadReqData.fileName) && StringUtil.isNotBlank(downloadItem.downloadReqData.fileName)) {
            return downloadReqData.fileName.equals(downloadItem.downloadReqData.fileName);
        }

        return false;
    }
}
