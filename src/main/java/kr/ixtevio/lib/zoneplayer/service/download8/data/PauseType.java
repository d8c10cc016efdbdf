/*
 * Pause causes as int codes 0 to 2, decoded by fromValue with NONE for any unknown code.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

public enum PauseType {
    NONE(0),
    /**
     * These codes match the first three SysPauseStatus codes by name and number.
     */
    NETWORK(1),
    AIRPLANE(2);

    private int value;

    PauseType(int value){
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static PauseType fromValue(int value){
        for(PauseType status: PauseType.values()){
            if(status.value==value)
                return status;
        }
        return NONE;
    }
}
