package kr.ixtevio.zoneplayer2.interfaces;

/**
 * Implemented by screens that handle the back button themselves.
 */
public interface IBackPressedListener {
    // 뒤로가기를 받기 위한 리스너
    void onBackPressed();
}
