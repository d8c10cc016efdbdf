package kr.ixtevio.zoneplayer2.interfaces;

public interface IFABListener {
    // fragment 각각에서 floating action button 행동을 구현하기 위해 사용.
    void onFABListener(int type);
}
