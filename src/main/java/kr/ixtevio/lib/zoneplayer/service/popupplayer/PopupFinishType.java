/*
 * Integer codes, each a distinct power of two, naming the ways the popup player can finish.
 */
package kr.ixtevio.lib.zoneplayer.service.popupplayer;

public class PopupFinishType {
    public final static int FINISH_TYPE_NORMAL_GO_PLAYER = 1;
    public final static int FINISH_TYPE_ALL_GO_PLAYER = 2;
    public final static int FINISH_TYPE_CLOSE_AND_EXIT_PLAYER = 4;
    public final static int FINISH_TYPE_CLICK_OUTER_IGNORE = 8;     // 팝업화면 닫기 안하고 무시
}
