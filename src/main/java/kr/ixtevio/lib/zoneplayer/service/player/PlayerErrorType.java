/*
 * Kinds of playback error passed with retry requests, each with a fixed integer code from
 * getValue.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

public enum PlayerErrorType {

    HTTP_STATUS     (1),
    TOP_BIT_NOT_ZERO(2),
    OTHERS          (3);

    private final int value;

    PlayerErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
