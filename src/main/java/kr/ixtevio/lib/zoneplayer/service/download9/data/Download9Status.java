/*
 * Queue states for download entries. Codes 8 and 9 are the requested stop and pause, and the 8000
 * range holds protocol events such as service start and deletion; fromValue maps an int back and
 * falls back to NONE.
 */
package kr.ixtevio.lib.zoneplayer.service.download9.data;

public enum Download9Status {

    NONE(0),
    ENQUEUED(1),
    POPED(2),
    RUNNING(3),
    COMPLETE(4),
    FAILED(5),
    STOPED(6),
    PAUSED(7),

    REQ_STOP(8),
    REQ_PAUSE(9),

    P_START_SERVICE(8001),
    P_CONT_DOWNLOAD(8002),
    P_DISABLE_DOWNLOAD(8003),
    P_ENABLE_DOWNLOAD(8004),
    P_DELETED(8005);

    private int value;
    Download9Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Decimal text of the code, for example "8002" for P_CONT_DOWNLOAD.
     */
    public String getStringValue() {
        return value + "";
    }

    public static Download9Status fromValue(int value) {
        for (Download9Status download9Status : values()) {
            if (download9Status.getValue() == value) {
                return download9Status;
            }
        }
        return NONE;
    }
}
