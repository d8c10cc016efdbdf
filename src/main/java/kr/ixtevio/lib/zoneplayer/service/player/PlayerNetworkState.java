/*
 * Network conditions for playback, each with a fixed integer code: negative for the first two, 0,
 * and 1 for OK.
 */
package kr.ixtevio.lib.zoneplayer.service.player;

public enum PlayerNetworkState {

    AIRPLANE_MODE(-2),
    NO_NETWORK(-1),
    PERMISSION_MOBILE(0),
    OK(1);

    private final int value;

    PlayerNetworkState(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
