/*
 * Tri-state flag that adds an unset state to true and false, each stored as an int so it can be
 * written to and read from a parcel.
 */
package kr.ixtevio.lib.zoneplayer.data.playerdata;

/**
 * 값이 설정될 수 없는 상태를 위해 enum 사용.(-1, 0, 1)
 * @FileName     : SetBoolean.java
 */
public enum SetBoolean {
    NONE(0),
    TRUE(1),
    FALSE(-1);

    private int value;

    SetBoolean(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps 1 to TRUE and -1 to FALSE; any other int, such as 0 or 5, gives NONE.
     */
    public static SetBoolean getBooleanType(int value) {
        if(value == TRUE.value) {
            return TRUE;
        } else if(value == FALSE.value) {
            return FALSE;
        } else {
            return NONE;
        }
    }
}
