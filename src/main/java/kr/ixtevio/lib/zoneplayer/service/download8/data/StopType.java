/*
 * Stop causes as int codes 0 to 4; the value field is package-visible and final, unlike the
 * private fields of the other enums here.
 */
package kr.ixtevio.lib.zoneplayer.service.download8.data;

public enum StopType {
    NONE(0),
    STOP(1),
    CANCEL(2),
    NETWORK(3),
    AIRPLANE(4);

    final int value;

    StopType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static StopType fromValue(int value) {
        for (StopType type : StopType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
