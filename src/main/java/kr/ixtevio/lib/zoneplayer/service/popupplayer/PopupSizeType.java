package kr.ixtevio.lib.zoneplayer.service.popupplayer;

/**
 * Popup player sizes, stepped through in this order.
 */
public enum PopupSizeType {
    /**
     * Declaration order is the stepping order; reordering changes the size sequence.
     */
    SIZE_NORMAL,    // 화면 폭의 1/2
    SIZE_LARGE,     // 화면 폭의 3/4
    SIZE_FILL       // 화면 폭 전체
}
