/*
 * Lifecycle states of a download as int codes; no state uses code 2, and failure states start at
 * 11.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

public enum DownloadStatus {
    NONE(0),
    START(1),
    SUCCESS(3),
    STOP(4),
    CANCEL(5),
    SYS_PAUSE(6),
    FAILED(11),
    FATAL(12);

    private int value;

    DownloadStatus(int value){
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any unknown code, including 2, decodes to NONE.
     */
    public static DownloadStatus fromValue(int value){
        for(DownloadStatus status: DownloadStatus.values()){
            if(status.value==value)
                return status;
        }
        return NONE;
    }
}
