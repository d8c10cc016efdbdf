/*
 * System pause causes as int codes, stored in DownloadItem.sysPauseStatus and decoded by
 * fromValue, which maps unknown codes to NONE.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

public enum SysPauseStatus {
    NONE(0),
    NETWORK(1),
    AIRPLANE(2),
    /**
     * SOCKET_TIMEOUT has no matching PauseType entry.
     */
    SOCKET_TIMEOUT(3);

    private int value;

    SysPauseStatus(int value){
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static SysPauseStatus fromValue(int value){
        for(SysPauseStatus status: SysPauseStatus.values()){
            if(status.value==value)
                return status;
        }
        return NONE;
    }
}
